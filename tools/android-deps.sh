#!/usr/bin/env bash
# Makes the AARs of tools/aars.txt usable by a plain Maven build:
#  - aar-repo/aar/...       : each AAR's classes.jar as aar.<groupId>:<artifactId>:<version> (jar, no deps),
#                             a file-based Maven repository that pom.xml names
#  - aar-repo/res-link/...  : each AAR's res/ folder, fixed up for Debian's aapt, linked with the app's
# Idempotent: does nothing when aars.txt and this script are unchanged. Extra args go to mvn
# (e.g. -Dmaven.repo.local=...).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
OUT=$ROOT/aar-repo
STAMP=$(cat tools/aars.txt tools/android-deps.sh | sha1sum | cut -c1-40)
if [ -f "$OUT/.stamp" ] && [ "$(cat "$OUT/.stamp")" = "$STAMP" ]; then echo "android-deps: up to date"; exit 0; fi
rm -rf "$OUT"; WORK=$(mktemp -d); trap 'rm -rf "$WORK"' EXIT
{
  echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
  echo '<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version><packaging>pom</packaging><dependencies>'
  grep -v '^\s*#' tools/aars.txt | awk 'NF{split($1,c,":"); printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n",c[1],c[2],c[3]}'
  echo '</dependencies></project>'
} > "$WORK/pom.xml"
mvn -B -q -f "$WORK/pom.xml" "$@" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory="$WORK/dl" -Dmdep.useRepositoryLayout=true
RARGS=()
while read -r coord; do
  IFS=: read -r g a v <<<"$coord"
  aar="$WORK/dl/${g//.//}/$a/$v/$a-$v.aar"
  dest="$OUT/aar/aar/${g//.//}/$a/$v"; x="$WORK/x/$g/$a"; mkdir -p "$dest" "$x"
  unzip -q -o "$aar" -d "$x" classes.jar AndroidManifest.xml R.txt 'res/*' 'libs/*' 2>/dev/null || true
  if [ -f "$x/classes.jar" ]; then cp "$x/classes.jar" "$dest/$a-$v.jar"
  else (cd "$x" && mkdir -p e && jar cf classes.jar -C e .) && cp "$x/classes.jar" "$dest/$a-$v.jar"; fi
  if ls "$x/libs/"*.jar >/dev/null 2>&1; then   # e.g. emoji2's libs/repackaged.jar: merge into the jar
    mkdir -p "$WORK/m/$g/$a" && (cd "$WORK/m/$g/$a" && for j in "$x/classes.jar" "$x/libs/"*.jar; do unzip -q -o "$j"; rm -f META-INF/MANIFEST.MF; done)
    jar cf "$dest/$a-$v.jar" -C "$WORK/m/$g/$a" .
  fi
  printf '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>aar.%s</groupId><artifactId>%s</artifactId><version>%s</version></project>\n' "$g" "$a" "$v" > "$dest/$a-$v.pom"
  pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$x/R.txt" ] && [ -n "$pkg" ]; then RARGS+=("$pkg=$x/R.txt"); fi
  if [ -d "$x/res" ]; then mkdir -p "$OUT/res/$g/$a"; cp -r "$x/res/." "$OUT/res/$g/$a/"; fi
done < <(grep -v '^\s*#' tools/aars.txt | awk 'NF{print $1}')
# aapt (Android 10) arguments to link the AARs' res with the app's: -S per AAR (fixed up copies) and
# --extra-packages so that aapt writes an R for each AAR package too.
#   fix-ups: <id name=".."/> -> <item type="id" .../>; drop res dirs for API 30+ (-v30..-v99: their
#   android: attrs are unknown to framework-res 29); drop <attr name="android:lStar"/> (API 31) from styleables
ARGS="$OUT/aapt-args.txt"; : > "$ARGS"
if [ -d "$OUT/res" ]; then
  cp -r "$OUT/res" "$OUT/res-link"
  find "$OUT/res-link" -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -prune -exec rm -rf {} +
  find "$OUT/res-link" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  for d in "$OUT"/res-link/*/*/; do [ -n "$(ls -A "$d")" ] && printf -- '-S %s ' "${d%/}" >> "$ARGS"; done
fi
PKGS=$(printf '%s\n' "${RARGS[@]}" | cut -d= -f1 | sort -u | paste -sd: -)
[ -n "$PKGS" ] && printf -- '--extra-packages %s\n' "$PKGS" >> "$ARGS"
echo "$STAMP" > "$OUT/.stamp"
echo "android-deps: $(find "$OUT/aar" -name '*.jar' | wc -l) AAR jars"
