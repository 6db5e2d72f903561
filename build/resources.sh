#!/bin/bash
# Unpacks the AARs, patches their res for Debian's aapt 1 and makes R.java + target/raltevan.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
U=$T/aar-unpacked
if [ ! -f $U/.done ] || [ -n "$(find $T/aar $T/aar-test -newer $U/.done -name '*.aar')" ]; then
  rm -rf $U && mkdir -p $U $T/classes $T/test-classes
  for a in $T/aar/*.aar $T/aar-test/*.aar; do
    d=$U/$(basename $a .aar); out=$T/classes
    case $a in $T/aar-test/*) out=$T/test-classes;; esac
    unzip -q -o $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $out; done
    [ -d $d/res ] || continue
    rm -rf $d/res/*-v[3-9][0-9]
    find $d/res -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/<attr name="$1"\/>/g;
      s/<attr name="(android:[^"]+)" format="[^"]*"\s*\/>/<attr name="$1"\/>/g;
      s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
      s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    find $d/res -name '*.xml' -exec perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} + > $d/macros
    if [ -s $d/macros ]; then
      find $d/res -name '*.xml' -exec perl -0pi -e 'BEGIN { local $/ = "\n"; open F, "'$d'/macros"; while (<F>) { chomp; ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
        s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g' {} +
    fi
    find $d/res -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  done
  touch $U/.done
fi
AP=$T/raltevan.ap_
if [ ! -f $AP ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $U/.done -newer $AP | head -1)" ]; then
  S="" P=""
  for d in $U/*/; do
    [ -n "$(ls -A $d/res 2>/dev/null)" ] && S="$S -S $d/res"
    [ -s $d/R.txt ] && P="$P:$(perl -ne 'print $1 if /package="([^"]+)"/' $d/AndroidManifest.xml)"
  done
  rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I $FW \
    -J $T/generated-sources/r -F $AP --custom-package com.raltevan --extra-packages ${P#:}
fi
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.raltevan\n' \
  $AP $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
