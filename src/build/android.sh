#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (test-only AARs on the test class path) and makes R and the resource apk with Debian's aapt.
set -e
T=target
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$kind/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
  done
done
res=""; pkgs=""
for d in $T/aar/main/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
pkgs=$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
