#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that maven-dependency-plugin listed: its classes.jar and libs/*.jar go into
   target/classes (test-only AARs into target/test-classes), its res/ into target/aar/<name>/res,
   rewritten where Debian's aapt (v1) can't read newer resource syntax.
2. Links src/main/res and every AAR's res with aapt against Debian's framework-res.apk into
   target/resources.ap_, writing R.java for the app and target/R.txt.
3. Writes an R class for each AAR package (its own names, valued from the app's R.txt) and for the
   own packages outside the app package that use a bare R.
4. Writes com/android/tools/test_config.properties, which Robolectric reads to find the resources.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(BASE, "target")
CLASSES = os.path.join(TARGET, "classes")
TEST_CLASSES = os.path.join(TARGET, "test-classes")
AAR_DIR = os.path.join(TARGET, "aar")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.welvizo.lollipopmr"
OWN_R_PACKAGES = ["com.dralarix.adxsdk", "com.talnobex.appsdkdex"]


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/"):
                continue
            out = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with jar.open(entry) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)


def fix_resources(res):
    """Rewrites the three forms of newer AARs that aapt v1 rejects."""
    for root, _, files in os.walk(res):
        values = os.path.basename(root).startswith("values")
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if values:
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            else:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def unpack_aars():
    runtime = read_list("aar-runtime.txt")
    test_only = [p for p in read_list("aar-test.txt") if p not in runtime]
    libraries = []  # (package, res dir or None, R.txt or None), in Maven's order
    for aar, dest in [(p, CLASSES) for p in runtime] + [(p, TEST_CLASSES) for p in test_only]:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(AAR_DIR, name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                unpack_jar(jar, dest)
        if dest is TEST_CLASSES:
            continue
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(out, "res")
        has_res = os.path.isdir(res) and any(os.scandir(res))
        if has_res:
            fix_resources(res)
        r_txt = os.path.join(out, "R.txt")
        libraries.append((package, res if has_res else None, r_txt if os.path.exists(r_txt) else None))
    return libraries


def run_aapt(libraries):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"), "-S", RES]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for _, res, _ in libraries:
        if res:
            cmd += ["-S", res]
    cmd += ["--output-text-symbols", TARGET]
    subprocess.run(cmd, check=True)
    # The first commit holds its own Manifest.java; aapt's copy would clash with it.
    generated_manifest = os.path.join(GEN, *APP_PACKAGE.split("."), "Manifest.java")
    if os.path.exists(generated_manifest):
        os.remove(generated_manifest)


def parse_r_txt(path):
    """{(type, name): (java type, value)} of an R.txt."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, names, values):
    """Writes package's R with the given (type, name) keys, valued from the app's symbols."""
    by_type = {}
    for key in names:
        if key in values:
            by_type.setdefault(key[0], []).append(key)
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for key in sorted(by_type[rtype], key=lambda k: k[1]):
            jtype, value = values[key]
            lines.append("    public static %s %s = %s;" % (jtype, key[1], value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


def write_r_classes(libraries):
    values = parse_r_txt(os.path.join(TARGET, "R.txt"))
    names_by_package = {}
    for package, _, r_txt in libraries:
        if r_txt and package != APP_PACKAGE:
            names_by_package.setdefault(package, set()).update(parse_r_txt(r_txt))
    for package, names in names_by_package.items():
        write_r(package, names, values)
    for package in OWN_R_PACKAGES:
        write_r(package, values.keys(), values)


def write_test_config():
    path = os.path.join(TEST_CLASSES, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(TEST_CLASSES, exist_ok=True)
    libraries = unpack_aars()
    run_aapt(libraries)
    write_r_classes(libraries)
    write_test_config()


if __name__ == "__main__":
    main()
