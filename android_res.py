#!/usr/bin/env python3
"""The Android part of a Maven build that has no Android SDK (run by exec-maven-plugin in generate-sources).

In:  target/aars/<scope>/*.aar (copied there by maven-dependency-plugin), src/main/AndroidManifest.xml, src/main/res,
     src/main/java + stubs/ less the files named in build-excluded.txt
Out: target/build-src  the sources the build compiles (links to src/main/java and stubs/, less the excluded files)
     target/classes       classes.jar + libs/*.jar of every compile/runtime AAR, and the R classes
     target/test-classes  classes of test-scope AARs (androidx.test:monitor, ...)
     target/app.ap_       all resources compiled by Debian's aapt (binary resources.arsc): Robolectric loads it
     target/r-src         R.java of the app and of every AAR package (one id space, so ids match app.ap_)

Debian's aapt is aapt 1 from Android 10 and links against framework-res of API 29. Library resources written
for aapt2 and newer APIs are made digestible first (see fix_values / newer_than_29):
  <id name=x/> -> <item type="id" name=x/>, @macro/x expanded, duplicate <attr> in a styleable dropped,
  res/*-v30.. folders dropped, and framework attrs newer than API 29 (android:lStar) declared in a stub
  'android' package at their real ids, passed to aapt with a second -I.
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# framework attrs newer than API 29 that library resources name, with their ids (android.R.attr, stable)
NEWER_FRAMEWORK_ATTRS = {'lStar': ('float', 0x01010647)}
T = 'target'


def run(cmd):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    out = '\n'.join(l for l in p.stdout.splitlines() if 'ResourceType W' not in l and l.strip())
    if out:
        print(out)
    if p.returncode:
        sys.exit('android_res.py: failed: ' + ' '.join(cmd[:3]) + ' ...')


def newer_than_29(folder):  # res/values-v31, res/color-night-v31, ...
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > 29


def fix_values(text, macros):
    text = re.sub(r'<id(\s[^>]*?)/>', r'<item type="id"\1/>', text)
    text = re.sub(r'<id(\s[^>]*?)>(.*?)</id>', r'<item type="id"\1>\2</item>', text, flags=re.S)
    text = re.sub(r'<dimen(\s[^>]*?)>\s*([-\d.]+%p?)\s*</dimen>', r'<item type="dimen" format="fraction"\1>\2</item>', text)

    def take_macro(m):
        macros[m.group(1)] = m.group(2).strip()
        return ''
    text = re.sub(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', take_macro, text, flags=re.S)

    def dedupe_styleable(m):
        seen = set()

        def attr(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            if a.group(1).startswith('android:'):  # a framework attr: aapt 1 takes a format as a redefinition
                return '<attr name="%s"/>' % a.group(1)
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_styleable, text, flags=re.S)


def link_sources():
    """target/build-src: every file of src/main/java and stubs/ but those that build-excluded.txt names."""
    with open('build-excluded.txt') as f:
        excluded = {l.split('#')[0].strip() for l in f} - {''}
    out = os.path.join(T, 'build-src')
    shutil.rmtree(out, ignore_errors=True)
    for top in ('src/main/java', 'stubs'):
        for root, _, files in os.walk(top):
            for f in files:
                rel = os.path.relpath(os.path.join(root, f), top)
                if rel in excluded:
                    excluded.discard(rel)
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.abspath(os.path.join(root, f)), os.path.join(out, rel))
    if excluded:
        sys.exit('android_res.py: build-excluded.txt names files that do not exist: ' + ', '.join(sorted(excluded)))


def main():
    os.chdir(os.path.dirname(os.path.abspath(__file__)))
    link_sources()
    if not (shutil.which('aapt') and os.path.exists(FRAMEWORK)):
        sys.exit('android_res.py: needs Debian\'s aapt: apt-get install -y aapt android-framework-res')
    for d in ('aar-res', 'r-src', 'android-compat'):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)

    res_dirs, packages, xml_files, macros = [], set(), {}, {}

    def add_res(res, name, data):  # one file res/<folder>/<file>, of the app or of an AAR
        folder, file = name.split('/')[1:3]
        if newer_than_29(folder):
            return
        path = os.path.join(res, folder, file)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if file.endswith('.xml') and not folder.startswith('raw'):
            text = data.decode('utf-8')
            xml_files[path] = fix_values(text, macros) if folder.startswith('values') else text
        else:
            with open(path, 'wb') as f:
                f.write(data)

    # the app's own res first: on a name clash, aapt keeps the first -S
    for root, _, files in os.walk('src/main/res'):
        for f in files:
            with open(os.path.join(root, f), 'rb') as fh:
                add_res(os.path.join(T, 'aar-res', '_app'), os.path.relpath(os.path.join(root, f), 'src/main'), fh.read())
    res_dirs += ['-S', os.path.join(T, 'aar-res', '_app')]
    for scope in sorted(os.listdir(os.path.join(T, 'aars'))):
        out = os.path.join(T, 'test-classes' if scope == 'test' else 'classes')
        for name in sorted(n for n in os.listdir(os.path.join(T, 'aars', scope)) if n.endswith('.aar')):
            with zipfile.ZipFile(os.path.join(T, 'aars', scope, name)) as aar:
                for jar in [n for n in aar.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
                    with zipfile.ZipFile(io.BytesIO(aar.read(jar))) as j:
                        j.extractall(out, [n for n in j.namelist() if n != 'META-INF/MANIFEST.MF'])
                if scope == 'test':
                    continue
                res = os.path.join(T, 'aar-res', name[:-4])
                for n in aar.namelist():
                    if re.match(r'res/[^/]+/[^/]+$', n):
                        add_res(res, n, aar.read(n))
                if os.path.isdir(res):
                    res_dirs += ['-S', res]
                if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
                    manifest = aar.read('AndroidManifest.xml').decode('utf-8')
                    packages.add(re.search(r'package="([^"]+)"', manifest).group(1))

    # aapt 1 creates an id at its first @+id/ while it compiles files one by one, so a reference that comes
    # earlier (allowed by aapt2) fails: declare every @+id of the app and the libraries upfront
    ids = set()
    for text in xml_files.values():
        ids.update(re.findall(r'@\+id/([\w.]+)', text))
    xml_files[os.path.join(T, 'aar-res', '_ids', 'values', 'ids.xml')] = '<resources>\n%s</resources>\n' % ''.join(
        '  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    res_dirs += ['-S', os.path.join(T, 'aar-res', '_ids')]

    def expand(text):
        while '@macro/' in text:
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        return text
    for path, text in xml_files.items():
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(expand(text))

    # a stub 'android' package holding the framework attrs newer than framework-res (API 29)
    compat = os.path.join(T, 'android-compat')
    os.makedirs(os.path.join(compat, 'res', 'values'))
    with open(os.path.join(compat, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest package="android"/>\n')
    with open(os.path.join(compat, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(
            '  <attr name="%s" format="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' % (n, fmt, n, i)
            for n, (fmt, i) in sorted(NEWER_FRAMEWORK_ATTRS.items())) + '</resources>\n')
    run(['aapt', 'package', '-f', '-x', '-M', compat + '/AndroidManifest.xml', '-S', compat + '/res',
         '-F', compat + '.apk'])

    os.makedirs(os.path.join(T, 'r-src'))
    run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
         '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-I', compat + '.apk']
        + (['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []) + res_dirs + ['--extra-packages', ':'.join(sorted(packages)), '-J', T + '/r-src', '-F', T + '/app.ap_'])
    r_files = [os.path.join(d, f) for d, _, fs in os.walk(T + '/r-src') for f in fs if f == 'R.java']
    run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '8', '-d', T + '/classes'] + r_files)


if __name__ == '__main__':
    try:
        main()
    finally:  # copy-dependencies never deletes: an AAR left from an older version would be merged again
        shutil.rmtree(os.path.join(T, 'aars'), ignore_errors=True)
