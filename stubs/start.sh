#!/bin/bash
# Starts the stand-ins on 127.0.0.1 and keeps them running until stopped (Ctrl-C / kill):
#   - the inspection-server stand-in (stubs/server, port $STANDIN_PORT, default 8089, the port
#     R.string.serviceurl names), seeded from stubs/server/data/seed.json;
#   - Azurite, the Azure Blob storage emulator (port 10000), data in $STANDIN_DIR/azurite.
# Installs Azurite into stubs/node_modules (npm) the first time.
set -e
cd "$(dirname "$0")/.."
port=${STANDIN_PORT:-8089}
dir=${STANDIN_DIR:-/tmp/standin}
[ -d stubs/node_modules/azurite ] || (cd stubs && npm install --no-audit --no-fund)
mkdir -p "$dir/classes" "$dir/azurite"
# the server's libraries (Gson, POI...) are the project's own dependencies
mvn -B -q -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$dir/classpath.txt" \
  || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$dir/classpath.txt"
cp=$(cat "$dir/classpath.txt")
javac -nowarn -d "$dir/classes" -cp "$cp" $(find stubs/server/java -name '*.java')

node stubs/node_modules/.bin/azurite-blob --blobHost 127.0.0.1 --blobPort 10000 \
  --location "$dir/azurite" --silent --skipApiVersionCheck &
azurite=$!
trap 'kill $azurite 2>/dev/null' EXIT
echo "Azurite blob on http://127.0.0.1:10000/"
java -cp "$dir/classes:$cp" standin.SurveyBlobs
java -cp "$dir/classes:$cp" standin.InspectionServer --port "$port" &
server=$!
trap 'kill $azurite $server 2>/dev/null' EXIT INT TERM
wait $server
