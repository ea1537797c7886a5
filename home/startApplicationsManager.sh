#!/bin/sh
# Starts the server in the background as bin/startServer.sh does (which records its pid in
# logs/server.pid), its output in logs/server.out. A restart (RestartServer, APMSWUpgrade) runs it
# from the working folder; with sleep_start (RepairTablesPeriodically) it first waits for the
# running server to end.
AMHOME=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$AMHOME/logs"
if [ "$1" = sleep_start ] && [ -f "$AMHOME/logs/server.pid" ]; then
    while kill -0 "$(cat "$AMHOME/logs/server.pid")" 2>/dev/null; do sleep 1; done
fi
nohup sh "$AMHOME/bin/startServer.sh" > "$AMHOME/logs/server.out" 2>&1 < /dev/null &
echo "The server is starting: output in $AMHOME/logs/server.out"
