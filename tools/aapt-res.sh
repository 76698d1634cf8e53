#!/usr/bin/env bash
# Build-time resource step (run by maven-antrun-plugin in generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied to <build-dir>/aar/{main,test}/*.aar
#     into a folder of the same name (the pom then unzips their classes.jar onto the class paths);
#  2. compiles the app's res/ and assets/ with the res/ of every main AAR with Debian's aapt into
#     <build-dir>/resources.ap_ (read by Robolectric) and R.java for the app and each library.
# Usage: aapt-res.sh <build-dir> <AndroidManifest.xml> <res-dir> <assets-dir>
set -euo pipefail
out=$1 manifest=$2 res=$3 assets=$4
aars=$out/aar/main
gen=$out/generated-sources/aapt
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "aapt-res.sh: $fw not found (apt-get install android-framework-res)" >&2; exit 1; }

for f in "$out"/aar/main/*.aar "$out"/aar/test/*.aar; do
  if [ -f "$f" ]; then rm -rf "${f%.aar}"; mkdir -p "${f%.aar}"; (cd "${f%.aar}" && jar xf "$f"); fi
done
# aapt (v1) does not know the aapt2 shorthand <id name="x"/>: rewrite it as <item type="id" name="x"/>
for v in "$aars"/*/res/values*/*.xml; do
  if [ -f "$v" ] && grep -q '<id ' "$v"; then
    sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' "$v"
  fi
done

args=(-S "$res")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
if [ -d "$assets" ]; then args+=(-A "$assets"); fi
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi

rm -rf "$gen"
mkdir -p "$gen"
# -0 png: point.png must stay uncompressed, as FingerDrawView opens it with AssetManager.openFd
aapt package -f -m --auto-add-overlay -0 png -M "$manifest" -I "$fw" "${args[@]}" -J "$gen" -F "$out/resources.ap_"
