#!/usr/bin/env bash
# Makes the stand-in server's TLS key pair and self-signed certificate into target/stub-server.p12 when it
# is absent or older than the hosts file. Subject alternative names = the hosts of stubs/server/hosts.
# The same file is the server's keystore (entry stub-server) and the app JVM's trust store (trusted entry
# stub-server-trust), password "stubserver" (also in Main and in the pom's surefire argLine).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/stub-server.p12}"
pass=stubserver
[ -f "$out" ] && [ "$out" -nt "$here/hosts" ] && exit 0
mkdir -p "$(dirname "$out")"
san=$(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$here/hosts")
tmp="$out.tmp.$$"
trap 'rm -f "$tmp" "$tmp.crt"' EXIT
keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=Quavodor stand-in server" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$tmp" -storepass "$pass" -keypass "$pass" 2>&1
keytool -exportcert -alias stub-server -keystore "$tmp" -storepass "$pass" -file "$tmp.crt" 2>&1
keytool -importcert -noprompt -alias stub-server-trust -file "$tmp.crt" \
  -storetype PKCS12 -keystore "$tmp" -storepass "$pass" 2>&1
mv "$tmp" "$out"
