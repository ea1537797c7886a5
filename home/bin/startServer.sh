#!/bin/sh
# Starts the server: makes its database if missing (initdb.sh), then runs StartServer from the
# working folder, home/working. It builds nothing; first, from the repository root:
#   mvn -B -q package -DskipTests
#   mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# It records its pid in home/logs/server.pid. Stop it with Ctrl-C or home/shutdownApplicationsManager.sh:
# the processes are shut down on the way out.
set -e
AMHOME=$(cd "$(dirname "$0")/.." && pwd)
ROOT=$(dirname "$AMHOME")
if [ ! -f "$ROOT/target/classpath.txt" ]; then
    echo "Build first: mvn -B -q package -DskipTests && mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt" >&2
    exit 1
fi
sh "$AMHOME/bin/initdb.sh"
mkdir -p "$AMHOME/logs"
echo $$ > "$AMHOME/logs/server.pid"
cd "$AMHOME/working"
exec java -Djava.awt.headless=true -Dam.server.splash=false -Dam.dbserver.type=pgsql \
    -cp "$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")" \
    com.adventnet.appmanager.server.startup.StartServer "$@"
