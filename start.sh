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
# two free ports: the document server's (HTTPS; START_PORT names another) and the launcher services' (HTTP)
read -r port lport < <(python3 -c 'import socket; s=[socket.socket() for _ in "ab"]; [x.bind(("127.0.0.1", 0)) for x in s]; print(*[x.getsockname()[1] for x in s])')
port=${START_PORT:-$port}
# START_HOSTS, a hosts file, points site names at this machine for the app's JVM as a device's host
# setting does (it lists localhost too); the server's certificate names them
names=${START_HOSTS:+$(awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") print $i}' "$START_HOSTS" | paste -sd, -)}
# the container the app runs in is signed in as this user, for this site; the server knows the
# token that the container stand-in issues for them (its format: stubs/android/.../GDUtility.java)
token=standin.$(printf '%s\n\n%s' "$email" "localhost:$port" | base64 -w0 | tr '+/' '-_' | tr -d '=')
# the container also names a few apps for the launch pad (the app store is listed only while the
# administrator's policy com.garrobex.feature.appstore is on), the launcher's servers (policies,
# sync, presence), the BIS entitlement and the security engine's assessment of the device
app() { printf '{"service":"com.solmetro.gdservice.launcher","type":"application","name":"%s","address":"%s"}' "$1" "$2"; }
launcher_server() { printf '{"service":"com.solmetro.gdservice.enterprise.%s","type":"server","servers":[{"server":"localhost","port":%s,"priority":1}]}' "$1" "$lport"; }
printf '{"config":{"userId":"%s","enterpriseIdActivated":false},"policy":{"workspacesSite":"localhost:%s"},"services":[%s,%s,%s,%s,%s,%s],"entitlements":{"com.garrobex.entitlement.geoanalytics":["1.0.0.0"]},"bis":{"name":"Device","checks":[{"id":1,"status":"MEDIUM","details":[{"text":"com.example.notes","status":"MEDIUM"}]},{"id":2,"status":"LOW"}]}}\n' \
  "$email" "$port" "$(app Mail com.example.mail)" "$(app Notes com.example.notes)" "$(app Calendar com.example.calendar)" "$(app "App Store" com.rim.mobilefusion.client.bbappStore)" \
  "$(launcher_server launcher)" "$(launcher_server presence)" > "$work/container.json"
# the user has a workspace with a folder and a document, so the lists have something to show; the
# server tells a version whose app offers the home dashboard; the launcher services know the user's
# presence and the administrator's launcher button (an orange square, for phones and tablets)
icon=$(base64 -w0 stubs/server/launcher-icon.png)
images=$(for d in PHONE TABLET; do for s in ACTIVE IDLE; do printf '{"device":"%s","state":"%s","image":"%s"},' $d $s "$icon"; done; done)
printf '{"serverVersion":"3.6.5","users":[{"email":"%s","fullName":"%s","password":"%s","containerToken":"%s","presence":{"availability":3500}}],"workspaces":[{"name":"Projects","owner":"%s","folders":["Plans"],"documents":[{"folder":"Plans","name":"Notes.txt","text":"First notes"}]}],"repositories":[{"name":"Team share","type":"CMIS"}],"launcher":{"sync":{"launchericoncustomization":{"IconCustomization":{"enable":true,"serverVersion":"1","images":[%s]}}}}}\n' \
  "$email" "${email%@*}" "$password" "$token" "$email" "${images%,}" > "$work/seed.json"
# START_SEED names a JSON file whose top-level keys replace the seed's (e.g. {"serverVersion":"8.0.0","repositories":[...]});
# its "users" join this user, and a document's relative "file" is read beside it
if [ -n "${START_SEED:-}" ]; then
  python3 -c 'import json, os, sys; s = json.load(open(sys.argv[1])); x = json.load(open(sys.argv[2])); x["users"] = s["users"] + x.get("users", []); s.update(x)
for d in (d for w in x.get("workspaces", []) for d in w.get("documents", []) if "file" in d): d["file"] = os.path.join(os.path.dirname(os.path.abspath(sys.argv[2])), d["file"])
json.dump(s, open(sys.argv[1], "w"))' "$work/seed.json" "$START_SEED"
fi
java -jar stubs/server/target/docserver.jar --port "$port" --data "$work/data" --truststore "$work/trust.p12" \
  --seed "$work/seed.json" --launcher-port "$lport" ${names:+--name "$names"} > "$work/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
# a server that ends at its start (e.g. a seed's file missing) ends this with its error
until grep -q "listening on" "$work/server.log"; do kill -0 $server 2>/dev/null || { cat "$work/server.log" >&2; exit 1; }; sleep 0.2; done
# the app's JVM (and Maven, which reads the same settings) also trusts the JDK's own authorities, as a device does
keytool -importkeystore -noprompt -srckeystore "$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts" \
  -srcstorepass changeit -destkeystore "$work/trust.p12" -deststorepass changeit > /dev/null 2>&1
echo "server: https://localhost:$port (outbox $work/data/outbox.txt), launcher services: http://localhost:$lport"
mkdir -p "$(dirname "$png")"
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.site="localhost:$port" \
  -Dstart.email="$email" -Dstart.png="$png" ${START_STEPS:+-Dstart.steps="$START_STEPS"} ${START_HOSTS:+-Djdk.net.hosts.file="$START_HOSTS"} -Dgd.container.settings="$work/container.json" -Djavax.net.ssl.trustStore="$work/trust.p12" \
  -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
