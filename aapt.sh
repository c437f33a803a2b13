#!/usr/bin/env bash
# Compile app + AAR resources with Debian's aapt (v1).
#   usage: aapt.sh <target-dir> <framework-res.apk>
# Expects the AARs copied by maven-dependency-plugin (useRepositoryLayout) under <target>/aar and
# <target>/aar-test; unzips each X.aar into X/ (classes.jar, res/, AndroidManifest.xml ...).
# Writes R.java for the app package and every library package that has resources into
# <target>/generated-sources/aapt, and the resource apk to <target>/resources.ap_.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"

find "$target/aar" "$target/aar-test" -name '*.aar' 2>/dev/null | while IFS= read -r aar; do
  rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
done
# aapt2-only syntax used by newer AARs, rewritten to aapt v1 equivalents (same meaning):
#  <id name="x"/> -> <item type="id" name="x"/>; forward "@id/x" in layouts -> "@+id/x";
#  format= on re-declared android: attrs inside declare-styleable is dropped.
find "$target/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr [^>]*)format="[^"]*" (name="android:[^"]*")#\1\2#g' \
  -e 's#(<attr [^>]*name="android:[^"]*") format="[^"]*"#\1#g' {} +
find "$target/aar" -path '*/res/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +

res_args=(-S "$base/src/main/res")
pkgs=()
# every unpacked AAR with a non-empty res/ dir; sorted for a stable overlay order
while IFS= read -r res; do
  [ -n "$(ls -A "$res")" ] || continue
  dir=$(dirname "$res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || { echo "aapt.sh: no package in $dir/AndroidManifest.xml" >&2; exit 1; }
  res_args+=(-S "$res")
  pkgs+=("$pkg")
done < <(find "$target/aar" -mindepth 1 -type d -name res -prune | sort)

extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt.sh: ${#pkgs[@]} library packages with resources: $extra"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"
