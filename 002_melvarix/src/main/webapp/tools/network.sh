#!/bin/sh
# SystemMonitor (admin): one line per IPv4 interface: HOST_NAME IP USAGE(bytes received+sent) STATUS
h=$(hostname)
ip -o -4 addr show | while read n ifc fam addr rest; do
	b=$(awk -v i="$ifc:" '$1 == i { print $2 + $10 }' /proc/net/dev)
	echo "$h ${addr%/*} ${b:-0} $(cat /sys/class/net/$ifc/operstate 2>/dev/null || echo unknown)"
done
