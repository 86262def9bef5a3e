#!/bin/bash
# Resource step of the build (run by Maven at generate-sources, after the AARs are copied):
# unpacks each AAR, puts each AAR's classes on the class path (target/classes), then has Debian's aapt make R.java for the
# app, for its second package me.alnerix.imaging, and for each library package that has resources, and the resource apk that
# Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
res=(-S src/main/res)
pkgs=(me.alnerix.imaging)  # the imaging package reads its resources through its own R
mkdir -p $T/classes $T/generated-sources/r
for a in $T/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] && [ "$d" -nt "$a" ] || (rm -rf "$d" && mkdir -p "$d" && cd "$d" && jar xf "../$(basename "$a")")
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  [ -d "$d"res ] && res+=(-S "$d"res)
  [ -s "$d"R.txt ] && pkgs+=($(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
