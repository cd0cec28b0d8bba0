#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class path, and links the
# app's, Capacitor's ($1) and the AARs' resources with Debian's aapt 1 into target/resources.ap_
# and the R classes that src/main/java does not hold.
set -euo pipefail
cap=$1 t=target x=target/aar-unpacked gen=target/generated-sources/r
rm -rf $x $gen && mkdir -p $x $gen $t/classes $t/test-classes
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case $aar in */monitor-*|*/espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither aapt 2's <id name="x"/> nor android:lStar (API 31, not in framework-res).
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; /"android:lStar"/d' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  case $pkg in androidx.coordinatorlayout|androidx.recyclerview) ;; *) [ -s "$d/R.txt" ] && pkgs+=("$pkg") ;; esac
done
pkgs=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$cap/res" "${res[@]}" \
  -A "$cap/assets" -J $gen --custom-package com.getcapacitor.android --extra-packages "$pkgs" \
  -F $t/resources.ap_
# core reads ColorStateListItem_android_lStar only on API 31+; there it reads the app's lStar instead.
sed -i -E 's/^(\s*public static int ColorStateListItem_)lStar(\s*=.*)$/&\n\1android_lStar\2/' $gen/androidx/core/R.java
