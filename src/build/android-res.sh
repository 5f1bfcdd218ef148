#!/usr/bin/env bash
# $1 src/main  $2 target/android (aar-main/, aar-test/)  $3 target/classes  $4 target/test-classes  $5 R.java out dir
set -euo pipefail
shopt -s nullglob
SRC=$1; OUT=$2; CLASSES=$3; TEST_CLASSES=$4; GEN=$5
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else echo "missing tools: sudo apt-get install -y aapt android-framework-res unzip" >&2; exit 1; fi
fi
rm -rf "$OUT/exploded" "$GEN"; mkdir -p "$OUT/exploded" "$GEN" "$CLASSES" "$TEST_CLASSES"
explode() { # dir-of-aars classes-dir
  local aar d j
  for aar in "$1"/*.aar; do
    d="$OUT/exploded/$(basename "$aar" .aar)"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -Z1 "$j" | grep '\.class$' >> "$OUT/classes.lst" || true
      unzip -q -o "$j" -d "$2"
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/META-INF/versions" "$2/module-info.class"
}
rm -f "$OUT/classes.lst"
explode "$OUT/aar-main" "$CLASSES"; explode "$OUT/aar-test" "$TEST_CLASSES"
dups=$(sort "$OUT/classes.lst" | uniq -d | head -5)   # same class in 2 AARs = 2 versions of one library
if [ -n "$dups" ]; then echo "duplicate classes in AARs:"$'\n'"$dups" >&2; exit 1; fi
RES_ARGS=(-S "$SRC/res"); PKGS=()
[ -d "$SRC/assets" ] && RES_ARGS+=(-A "$SRC/assets")
for aar in "$OUT"/aar-main/*.aar; do
  d="$OUT/exploded/$(basename "$aar" .aar)"
  [ -d "$d/res" ] || continue
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]\(-.*\)?' -exec rm -rf {} +          # rule 1
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +  # rules 2-4
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +                  # rule 5
  RES_ARGS+=(-S "$d/res")
  PKGS+=("$(grep -o -m1 ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
# -S order = priority (app first); --auto-add-overlay lets later -S dirs add resources;
# --extra-packages writes the same R (same ids) for every library package. No --non-constant-id: app ids stay constants.
aapt package -f -m --auto-add-overlay -M "$SRC/AndroidManifest.xml" -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$GEN" -F "$OUT/resources.ap_"
