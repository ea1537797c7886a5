#!/bin/sh
# This machine's figures for the self-monitoring diagnostics (DiagnosticAPMServer), from /proc, df and ps:
#   cpu                   CpuUsageInPer <percent busy over one second>
#   memory                MemoryUsageInPer <percent used>, MemoryAvailableInMB <MB>
#   disk                  a table under "Mounted Filesystem Capacity Available" (Available in KB)
#   diskio                three tables under "Device: %util", as iostat -d -x 1 3 prints them:
#                         since boot, then two one-second intervals
#   top-n-proc-cpu N      core=<cores>, then the N processes using most CPU: name, %CPU, command line
#   top-n-proc-memory N   the N processes using most memory: name, %memory, MB, command line
case "$1" in
cpu)
    a=$(head -1 /proc/stat); sleep 1; b=$(head -1 /proc/stat)
    echo "$a $b" | awk '{ for (i = 2; i <= 9; i++) { t1 += $i; t2 += $(i + 11) }
        idle = ($16 + $17) - ($5 + $6); t = t2 - t1
        printf "CpuUsageInPer %.2f\n", (t > 0 ? (t - idle) * 100 / t : 0) }'
    ;;
memory)
    awk '/^MemTotal:/ { t = $2 } /^MemAvailable:/ { a = $2 }
        END { printf "MemoryUsageInPer %.2f\nMemoryAvailableInMB %.2f\n", (t - a) * 100 / t, a / 1024 }' /proc/meminfo
    ;;
disk)
    df -Pk | awk 'NR == 1 { print "Mounted Filesystem Capacity Available"; next } { print $6, $1, $5, $4 }'
    ;;
diskio)
    prev=""; ms=$(awk '{ print $1 * 1000 }' /proc/uptime)
    for i in 1 2 3; do
        now=$(awk '{ print $3, $13 }' /proc/diskstats)
        echo "Device: %util"
        echo "$now" | PREV="$prev" awk -v ms="$ms" 'BEGIN { n = split(ENVIRON["PREV"], p, "\n")
                for (i = 1; i <= n; i++) { split(p[i], f, " "); t[f[1]] = f[2] } }
            { u = ($2 - t[$1]) * 100 / ms; printf "%s %.2f\n", $1, (u > 100 ? 100 : u) }'
        echo
        prev=$now; ms=1000
        [ $i = 3 ] || sleep 1
    done
    ;;
top-n-proc-cpu)
    echo "core=$(nproc)"
    ps -eo comm,pcpu,args --sort=-pcpu --no-headers | head -n "${2:-10}"
    ;;
top-n-proc-memory)
    ps -eo comm,pmem,rss,args --sort=-pmem --no-headers | head -n "${2:-10}" | awk '{ $3 = sprintf("%.2f", $3 / 1024); print }'
    ;;
*)
    echo "usage: $0 cpu|memory|disk|diskio|top-n-proc-cpu N|top-n-proc-memory N" >&2
    exit 1
    ;;
esac
