#!/bin/sh
# SystemMonitor (admin): the busiest processes, one a line: PID CPU UID MEM STIME TIME PNAME
ps -eo pid,pcpu,uid,pmem,stime,time,comm --no-headers --sort=-pcpu | head -20
