#!/usr/bin/env bash
# Starts the stand-in of the hospital's SOAP service (SoapService.java, data in ward.txt) on
# 127.0.0.1:443 over TLS. It makes, in target/soap, the service's key (keytool, for soap.example,
# service.example and wardservice.example) and the clients' trust store trust.p12 (password
# changeit). Clients map those names here with -Djdk.net.hosts.file=stubs/service/hosts.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../../target/soap"
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.cer"
keytool -genkeypair -alias soap -keyalg RSA -keysize 2048 -validity 3650 -dname CN=soap.example \
    -ext SAN=dns:soap.example,dns:service.example,dns:wardservice.example \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias soap -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias soap -file "$out/server.cer" -keystore "$out/trust.p12" \
    -storetype PKCS12 -storepass changeit
exec java "$here/SoapService.java" "$here/ward.txt" "$out/server.p12" changeit
