#!/usr/bin/env bash
# Run by the pom (antrun, generate-sources): turns the AAR dependencies into what javac, aapt and
# Robolectric need, links the resources into R and resources.ap_, and compiles the JNI stand-in.
# $1: a class path holding the jetifier.
set -euo pipefail
T=target; A=$T/aars; X=$T/aar
if [ ! -f $X/.done ] || [ pom.xml -nt $X/.done ]; then
  rm -rf $X; mkdir -p $X $T/classes $T/assets
  # Libraries built on the old support library: rewrite android.support to androidx.
  old=$(ls $A | grep -E '^(com.beardedhen|com.afollestad|me.zhanghai|com.github.clans|com.birbit)' || true)
  (cd $A && java -cp "$1" ../../build/Jetify.java $old)
  for f in $A/*.aar; do
    d=$X/$(basename $f .aar); unzip -qo $f -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
    for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes -x 'META-INF/*'; done
    [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
    # Debian's aapt1 links against API 29: three rewrites of the libraries' resources.
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
      -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' {} + 2>/dev/null || true
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  done
  touch $X/.done
fi
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
pk=$(for m in $X/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' $m | head -1 | cut -d'"' -f2; done | sort -u | paste -sd:)
res=$(for d in $X/*/res; do [ -d $d ] && printf -- '-S %s ' $d; done)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $pk
if [ -f stubs/native/dalreRen.c ]; then
  jh=$(dirname $(dirname $(readlink -f $(which javac)))); mkdir -p $T/native
  gcc -shared -fPIC -I$jh/include -I$jh/include/linux -o $T/native/libdalreRen.so stubs/native/dalreRen.c
fi
