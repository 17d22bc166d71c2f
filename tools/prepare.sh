#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources). Maven leaves AARs off the class path and
# has no Android tooling, so this does that part of an Android build:
#  1. unpacks each AAR and merges its classes into target/classes (test-only AARs: target/test-classes),
#     Picasso's rewritten from the old support library to androidx with jarjar;
#  2. runs aapt on the app's and the AARs' resources: R classes and target/resources.ap_;
#  3. relocates the Kotlin Android Extensions compiler plugin for the plain compiler (target/kae.jar);
#  4. generates the Apollo operations of src/main/graphql into target/generated-sources/apollo.
# Usage: prepare.sh <target dir> <antrun plugin class path>
set -euo pipefail
target=$1
toolcp=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar
gen=$target/generated-sources
jarjar() { java -cp "$toolcp" org.pantsbuild.jarjar.Main process "$@"; }

mkdir -p "$target/classes" "$target/test-classes" "$target/assets" "$gen/r" "$target/aapt"
res_dirs=()
packages=()
unpack() { # aar, class output
    local aar=$1 out=$2 dir
    dir=$work/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [[ $aar == */picasso-*.aar ]]; then
        printf 'rule android.support.annotation.** androidx.annotation.@1\nrule android.support.media.** androidx.exifinterface.media.@1\n' > "$work/picasso.rules"
        jarjar "$work/picasso.rules" "$dir/classes.jar" "$dir/classes-androidx.jar" > /dev/null
        mv "$dir/classes-androidx.jar" "$dir/classes.jar"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -x "META-INF/*" -d "$out" > /dev/null
    done
    if [[ $out == "$target/classes" ]]; then
        [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] && res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
main_aars=$(tr ':' '\n' < "$work/main.txt")
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $(tr ':' '\n' < "$work/test.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$target/assets" -J "$gen/r" --output-text-symbols "$target/aapt" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

kae=$(tr ':' '\n' <<< "$toolcp" | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$work/kae.rules"
jarjar "$work/kae.rules" "$kae" "$target/kae.jar" > /dev/null

graphql=src/main/graphql/co/garralia/android
scratch=$target/apollo/$graphql
[[ -x $target/npm/node_modules/.bin/apollo-codegen ]] ||
    npm install --silent --no-audit --no-fund --prefix "$target/npm" apollo-codegen@0.19.1 > /dev/null
rm -rf "$target/apollo" "$gen/apollo" && mkdir -p "$scratch" "$gen/apollo/co/garralia/android"
(cd "$base" && "$target/npm/node_modules/.bin/apollo-codegen" generate $(find $graphql -name '*.graphql' | sort) \
    --add-typename --schema $graphql/schema.json --output "$scratch/API.json" \
    --merge-in-fields-from-fragment-spreads false --target json > /dev/null)
java -cp "$toolcp" "$base/tools/ApolloGen.java" "$scratch/API.json" "$target/apollo/java"
# The committed type/ classes stay: only the operations are kept.
cp -r "$target/apollo/java/co/garralia/android/Queries" "$target/apollo/java/co/garralia/android/Mutations" \
    "$gen/apollo/co/garralia/android/"
