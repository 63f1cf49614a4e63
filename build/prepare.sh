#!/usr/bin/env bash
# Run by Maven before compile: unpacks the libraries' aars onto the classpath, fixes their resources
# for Debian's aapt, and makes R and target/resources.ap_ from the app's and the libraries' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/aapt

# material-dialogs and its progress bar are built on the old support library: rewrite them to AndroidX.
for aar in $T/aar-support/*.aar; do
    out=$T/aar/jetified-$(basename "$aar")
    [ -f "$out" ] || java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$out"
done

unpack() { # aar, classes dir
    local tmp; tmp=$(mktemp -d)
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    rm -rf "$tmp"
}

ressets=() packages=()
if [ ! -f $T/aar-res/.done ]; then
    for aar in $T/aar/*.aar; do
        name=$(basename "$aar" .aar)
        unpack "$aar" $T/classes
        dir=$T/aar-res/$name
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    done
    for aar in $T/aar-test/*.aar; do unpack "$aar" $T/test-classes; done
    touch $T/aar-res/.done
fi
for dir in $T/aar-res/*/; do
    [ -d "$dir/res" ] && ressets+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${ressets[@]}" -A src/main/assets \
    -J $T/generated-sources/aapt --extra-packages "$extra" -F $T/resources.ap_
