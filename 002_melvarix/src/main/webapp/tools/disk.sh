#!/bin/sh
# SystemMonitor (admin): a header line, then FILESYSTEM KBYTES USED AVAILABLE CAPACITY MOUNTED_ON
df -kP
