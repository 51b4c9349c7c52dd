set -e
# Unpacks the AARs into target/classes and makes R from their res/ and the app's (shared/BUILD.md).
cd target/dependency
mkdir -p ../r
for a in *.aar; do unzip -qo $a -d ${a%.aar}; unzip -qo ${a%.aar}/classes.jar -d ../classes; done
aapt package -fm --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F ../res.apk -J ../r \
 --extra-packages $(for j in */classes.jar; do unzip -p $j; done | grep -aoE '[a-z][a-z0-9_/]*/R\$' | sed 's#/R\$##;s#/#.#g' | sort -u | grep -vx android | paste -sd:) \
 -S ../../src/main/res $(printf ' -S %s' */res)
javac -d ../classes $(find ../r -name '*.java')
