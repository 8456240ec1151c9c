#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AAR files
# to target/aars (app) and target/aars-test (test-only, e.g. androidx.test:monitor).
#  1. expands every AAR's classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes)
#  2. unpacks every AAR's res/ and AndroidManifest.xml into target/aar/<groupId.artifactId-version>/
#  3. runs Debian's aapt (v1) against the API 29 framework on src/main/res + all AAR res/ folders,
#     writing R.java (final ids) for the app package and the extra packages (all identical), and
#     target/aapt/resources.ap_ for Robolectric's binary resource mode
#  4. writes an R.java for every AAR package, with the symbols of that AAR's R.txt
#  0. copies src/main/java to target/src-main, less the excluded first-commit files (pom.xml's
#     excluded.sources); kapt, kotlinc and javac read only that copy (hand-written _ViewBindings: target/hand-written)
# usage: android-prepare.sh <basedir> <build dir> <extra R packages, ':'-separated> [<excluded files>]
set -euo pipefail
BASEDIR=$1; BUILD=$2; EXTRA=$3; EXCLUDED=${4:-}
rm -rf "$BUILD/src-main"; mkdir -p "$BUILD"; cp -r "$BASEDIR/src/main/java" "$BUILD/src-main"
for f in $EXCLUDED; do
  [ -f "$BUILD/src-main/$f" ] || { echo "android-prepare: excluded file $f does not exist" >&2; exit 1; }
  rm "$BUILD/src-main/$f"
done
# the first commit's hand-written _ViewBinding classes get their own source root, which javac reads and
# kapt does not: kapt makes its own copy (dropped after kapt), and two classes of one name would stop it
rm -rf "$BUILD/hand-written"
(cd "$BUILD/src-main" && find . -name '*_ViewBinding.java' | while read -r f; do
  mkdir -p "$BUILD/hand-written/$(dirname "$f")"; mv "$f" "$BUILD/hand-written/$f"
done)
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

OUT=$BUILD/aapt; GEN=$BUILD/generated-sources/r; CLASSES=$BUILD/classes; TCLASSES=$BUILD/test-classes
STAMP=$OUT/.done
# up to date when nothing that feeds it (res, manifest, assets, pom.xml, this script) is newer than the last run
if [ -f "$STAMP" ] && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/src/main/AndroidManifest.xml" \
      "$BASEDIR/pom.xml" "$0" $( [ -d "$BASEDIR/src/main/assets" ] && echo "$BASEDIR/src/main/assets") \
      -newer "$STAMP" -print -quit)" ]; then
  echo "android-prepare: up to date"
  rm -rf "$BUILD/aars" "$BUILD/aars-test"
  exit 0
fi
rm -rf "$OUT" "$GEN" "$BUILD/aar"; mkdir -p "$OUT" "$GEN" "$BUILD/aar" "$CLASSES" "$TCLASSES"

expand_classes() { # <aar> <dest>
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" classes.jar 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2"
  done
  rm -rf "$tmp" "$2/META-INF/MANIFEST.MF"
}

res_args=(-S "$BASEDIR/src/main/res")
libs=()   # "<package> <R.txt>" of every AAR whose R.txt lists symbols
for f in $(ls "$BUILD"/aars/*.aar | sort); do
  expand_classes "$f" "$CLASSES"
  d="$BUILD/aar/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -q -o "$f" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && libs+=("$pkg $d/R.txt")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/> tags, and a format on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt v1 needs @+id/ for an id first referenced before the view that defines it
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
done
for f in "$BUILD"/aars-test/*.aar; do
  [ -f "$f" ] && expand_classes "$f" "$TCLASSES"
done

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

# R.java with final ids for the manifest package and the extra packages (identical classes)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# each AAR package gets an R with only the symbols its own R.txt lists, valued from the merged table
# (what the Android Gradle plugin does; full copies of R in ~20 library packages would triple compile time)
rjava() { # <package> <library R.txt>
  awk -v pkg="$1" '
    FNR == NR { key = $2 " " $3; val[key] = $0; next }
    { key = $2 " " $3
      if (!(key in val) || (key in seen)) next
      seen[key] = 1; n = split(val[key], w, " ")
      v = w[4]; for (i = 5; i <= n; i++) v = v " " w[i]
      body[$2] = body[$2] "    public static final " w[1] " " w[3] " = " v ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (c in body) print "  public static final class " c " {\n" body[c] "  }"
      print "}" }' "$OUT/R.txt" "$2"
}
for entry in "${libs[@]}"; do
  set -- $entry
  case ":$EXTRA:" in *":$1:"*) continue ;; esac
  f="$GEN/${1//.//}/R.java"
  [ -f "$f" ] && continue   # two AARs can share a package (e.g. butterknife, butterknife-runtime)
  mkdir -p "$(dirname "$f")"; rjava "$1" "$2" > "$f"
  miss=$(awk 'FNR == NR { k[$2 " " $3] = 1; next } !(($2 " " $3) in k)' "$OUT/R.txt" "$2" | wc -l)
  if [ "$miss" -gt 0 ]; then
    echo "android-prepare: $1.R lacks $miss symbols of its R.txt (not in the merged resources)"
  fi
done
echo "android-prepare: $(ls "$BUILD"/aars/*.aar | wc -l) AARs, $(ls "$BUILD"/aars-test/*.aar 2>/dev/null | wc -l) test AARs, $(( ${#res_args[@]} / 2 )) res folders, R in $(find "$GEN" -name R.java | wc -l) packages"
# copy-dependencies never deletes: drop the copies so that a changed version leaves no stale AAR behind
rm -rf "$BUILD/aars" "$BUILD/aars-test"
touch "$STAMP"
