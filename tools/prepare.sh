#!/bin/bash
# Build step, run by Maven in generate-sources (see pom.xml):
#  1. jetifies the AARs that still use the old support library (android.support; see JETIFY below), then
#     unpacks every AAR dependency: its classes (classes.jar, libs/*.jar) into target/aar-classes
#     (test-only AARs into target/aar-test-classes), its resources into target/aar-res, rewritten for
#     Debian's aapt 1; target/classes and target/test-classes start each build as (hard-linked) copies
#     of those, so that no class of an earlier compile (e.g. of a file now left out) is on the class
#     path;
#  2. runs aapt over src/main/res, src/main/assets and the AAR resources (assets with names
#     that are not ASCII, which aapt 1 refuses, are added to its apk afterwards): R for com.norbetro.online, for every AAR
#     package that has resources, for com.kunteng.eye (the second R namespace the code reads) and
#     com.donkingliang.imageselector (the R of the image selector fork, whose resources are in src/main/res),
#     compiled into target/aar-classes, and the resource apk target/resources.ap_ that Robolectric loads;
#  3. makes target/src-included: src/main/java without the files named in left-out.txt;
#  4. rewrites the kotlin-android-extensions compiler plug-in for the plain compiler, and writes the
#     JDK 8 style home (target/jdk8-home/jre/lib/rt.jar) that the Kotlin compile of the app uses;
#  5. writes Robolectric's test_config.properties.
# Usage: tools/prepare.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
BASE=$1
TARGET=$2
FWRES=$3

mkdir -p "$TARGET/aar-classes" "$TARGET/aar-test-classes" "$TARGET/aar-x" "$TARGET/aar-res"

# --- 1. AARs -------------------------------------------------------------------------------------
unpack_aar() { # aar, classes dir
  local aar=$1 classes=$2 name x
  name=$(basename "$aar" .aar)
  x="$TARGET/aar-x/$name"
  if [ ! -f "$classes/.aar-$name" ] || [ "$aar" -nt "$classes/.aar-$name" ]; then
    rm -rf "$x"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x 'module-info.class' -d "$classes"
    done
    if [ -d "$x/res" ] && [ -s "$x/R.txt" ]; then
      local res="$TARGET/aar-res/$name"
      rm -rf "$res"
      mkdir -p "$res"
      cp -r "$x/res" "$res/res"
      # aapt 1 limits: no resource dirs for API 30 and higher
      find "$res/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$res/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{<attr\b([^>]*name="android:[^>]*)>}{my $a = $1; $a =~ s/\s+format="[^"]*"//; "<attr$a>"}ge;
        s{<dimen\s+name="([^"]+)">([0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;'
      find "$res/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 > "$res/package"
    fi
    touch "$classes/.aar-$name"
  fi
}

# AARs (by artifact id) whose classes and layouts name android.support: the served jetifier
# (tools/Jetify.java, its jars copied to target/jetifier by pom.xml) rewrites them to androidx first.
JETIFY="ucrop"
jetified() { # aar -> prints the AAR to unpack
  local aar=$1 name out
  name=$(basename "$aar" .aar)
  case " $JETIFY " in
    *" ${name%-*} "*) ;;
    *) echo "$aar"; return ;;
  esac
  out="$TARGET/aars/jetified/$name.aar"
  if [ ! -f "$out" ] || [ "$aar" -nt "$out" ]; then
    mkdir -p "$TARGET/aars/jetified"
    java -cp "$TARGET/jetifier/*" "$BASE/tools/Jetify.java" "$aar" "$out" >&2
  fi
  echo "$out"
}

shopt -s nullglob
for aar in "$TARGET"/aars/main/*.aar; do
  unpack_aar "$(jetified "$aar")" "$TARGET/aar-classes"
done
for aar in "$TARGET"/aars/test/*.aar; do
  [ -f "$TARGET/aars/main/$(basename "$aar")" ] || unpack_aar "$aar" "$TARGET/aar-test-classes"
done

# --- 2. aapt -------------------------------------------------------------------------------------
GEN="$TARGET/generated-sources/r"
STAMP="$TARGET/aar-classes/.aapt-stamp"
if [ ! -f "$STAMP" ] || [ -n "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$TARGET/aar-res" -newer "$STAMP" -print -quit)" ]; then
  rm -rf "$GEN"
  mkdir -p "$GEN"
  args=(-S "$BASE/src/main/res")
  packages="com.kunteng.eye:com.donkingliang.imageselector"
  for res in "$TARGET"/aar-res/*; do
    [ -d "$res/res" ] || continue
    args+=(-S "$res/res")
    pkg=$(cat "$res/package")
    [ -n "$pkg" ] && packages="$packages:$pkg"
  done
  # aapt 1 refuses asset file names that are not ASCII: it packs the others, and those are added
  # to the apk after it.
  assets=()
  if [ -d "$BASE/src/main/assets" ]; then
    rm -rf "$TARGET/assets-ascii"
    cp -al "$BASE/src/main/assets" "$TARGET/assets-ascii"
    LC_ALL=C find "$TARGET/assets-ascii" -type f -name '*[! -~]*' -delete
    assets=(-A "$TARGET/assets-ascii")
  fi
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASE/src/main/AndroidManifest.xml" -I "$FWRES" "${args[@]}" "${assets[@]}" \
    --extra-packages "$packages" -J "$GEN" -F "$TARGET/resources.ap_"
  if [ -d "$BASE/src/main/assets" ]; then
    (cd "$BASE/src/main" && LC_ALL=C find assets -type f -name '*[! -~]*' | python3 -c '
import sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for name in sys.stdin.read().splitlines():
        apk.write(name, name)' "$TARGET/resources.ap_")
  fi
  find "$GEN" -name '*.java' > "$TARGET/r-sources.txt"
  javac -nowarn --release 8 -encoding UTF-8 -d "$TARGET/aar-classes" @"$TARGET/r-sources.txt"
  touch "$STAMP"
fi

rm -rf "$TARGET/classes" "$TARGET/test-classes"
cp -al "$TARGET/aar-classes" "$TARGET/classes"
cp -al "$TARGET/aar-test-classes" "$TARGET/test-classes"

# --- 3. the sources that the build compiles --------------------------------------------------------
INC="$TARGET/src-included"
rm -rf "$INC"
mkdir -p "$INC"
cp -rs "$BASE/src/main/java/." "$INC/"
if [ -f "$BASE/left-out.txt" ]; then
  { grep -v '^\s*\(#\|$\)' "$BASE/left-out.txt" || true; } | sed 's/[[:space:]].*//; s#^src/main/java/##' | while read -r f; do
    rm -f "$INC/$f"
  done
fi

# --- 4. Kotlin Android Extensions for the plain compiler ------------------------------------------
KAE="$TARGET/kae"
if [ ! -f "$KAE/kotlin-android-extensions-rewritten.jar" ]; then
  java "$BASE/tools/RewriteJar.java" "$KAE/kotlin-android-extensions.jar" "$KAE/kotlin-android-extensions-rewritten.jar"
fi

JDK8="$TARGET/jdk8-home/jre/lib"
if [ ! -f "$JDK8/rt.jar" ]; then
  mkdir -p "$JDK8"
  java "$BASE/tools/JdkClasses.java" "$JDK8/rt.jar" java.base java.logging java.xml java.sql java.desktop
fi

# --- 5. Robolectric -----------------------------------------------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.norbetro.online
EOF
