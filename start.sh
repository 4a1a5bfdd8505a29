#!/usr/bin/env bash
# Starts the program: the replacement document server on a free localhost port, with the user given
# here, and the app under Robolectric as Android starts it (the launcher intent). Prints the shown
# activity and its texts and saves the screen as a PNG.
#   bash start.sh EMAIL [PASSWORD] [PNG]
set -euo pipefail
cd "$(dirname "$0")"
email=${1:?usage: start.sh EMAIL [PASSWORD] [PNG]} password=${2:-secret} png=${3:-$PWD/target/screen.png}
work=$(mktemp -d)
mvn -q -f stubs/server/pom.xml package -DskipTests
printf '{"users":[{"email":"%s","fullName":"%s","password":"%s"}]}\n' "$email" "${email%@*}" "$password" > "$work/seed.json"
java -jar stubs/server/target/docserver.jar --port 0 --data "$work/data" --truststore "$work/trust.p12" \
  --seed "$work/seed.json" > "$work/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
until grep -q "listening on" "$work/server.log"; do kill -0 $server; sleep 0.2; done
port=$(sed -n 's#.*https://localhost:\([0-9]*\).*#\1#p' "$work/server.log" | head -1)
echo "server: https://localhost:$port (outbox $work/data/outbox.txt)"
mkdir -p "$(dirname "$png")"
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.site="localhost:$port" \
  -Dstart.email="$email" -Dstart.png="$png" -Djavax.net.ssl.trustStore="$work/trust.p12" \
  -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
