// Runs from gmavenplus:execute in the 'initialize' phase, after Maven resolved the test-scope dependencies.
// 1. every dependency of type aar is exploded to target/aar/<g>/<a>-<v>/ and the Artifact object itself is
//    repointed at its classes.jar and given an ArtifactHandler with addedToClasspath=true, so kotlin:compile,
//    kotlin:kapt, compiler:compile and surefire (which all read project.artifacts) see the AAR classes.
// 2. AAR res/ is made aapt1-compatible (see below), aapt (v1) compiles src/main/res + every AAR's res/ into
//    target/resources.ap_ + target/R.txt, and R.java for the app package and every AAR package is written from
//    R.txt into target/generated-sources/r (added as a compile source root).
// 3. com/android/tools/test_config.properties (read by Robolectric) is written to a generated test resource dir.
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource

def t0 = System.currentTimeMillis()
def p = project
def target = new File(p.build.directory)
def prop = { String k, String d -> session.userProperties.getProperty(k) ?: p.properties.getProperty(k, d) }  // -Dk=v wins over <properties>
def frameworkRes = prop('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
def aapt = prop('android.aapt', 'aapt')
def manifest = new File(p.basedir, prop('android.manifest', 'src/main/AndroidManifest.xml'))
def appRes = new File(p.basedir, prop('android.res', 'src/main/res'))
def appAssets = new File(p.basedir, prop('android.assets', 'src/main/assets'))
// qualifiers (folder suffixes) of AAR res folders to drop, e.g. "v31,v33" -> drops values-v31, values-night-v31, drawable-v31...
def dropQualifiers = prop('android.dropResQualifiers', '').split(',')*.trim().findAll { it }

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'; handler.language = 'java'; handler.addedToClasspath = true

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in $zip")
            if (e.directory) { out.mkdirs() } else {
                out.parentFile.mkdirs()
                out.withOutputStream { os -> z.getInputStream(e).withCloseable { os << it } }
            }
        }
    }
}

def libs = []
def resolved = new LinkedHashSet(p.resolvedArtifacts ?: p.artifacts)
// Gradle-made POMs put a library's 'implementation' deps in runtime scope; javac (kapt) needs the whole type
// hierarchy of AppCompatActivity & co. on the compile class path, so lift runtime deps to compile.
resolved.each { a -> if (a.scope == 'runtime') a.scope = 'compile' }
def extra = []
resolved.each { a ->
    if (a.type != 'aar' || a.file == null || !a.file.name.endsWith('.aar')) return
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.exploded')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir); stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { // resource-only AAR: give it an empty jar so class path entries stay valid
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    def aarFile = a.file
    a.file = classes
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-libs-' + j.name.replace('.jar', ''), a.version, a.scope, 'jar', null, handler)
        x.file = j; extra << x
    }
    def pkg = new XmlSlurper(false, false).parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    def res = new File(dir, 'res')
    if (res.isDirectory() && dropQualifiers) {
        res.listFiles().each { f -> if (dropQualifiers.any { q -> f.name.split('-').contains(q) }) { f.deleteDir() } }
    }
    libs << [pkg: pkg, res: res, assets: new File(dir, 'assets'), id: "${a.groupId}:${a.artifactId}:${a.version}"]
}
if (extra) { resolved.addAll(extra); p.resolvedArtifacts = resolved }


// ---- make AAR res/ digestible for aapt 1 (Android 10 framework, no aapt2-only syntax) ----
// aapt1 rejects: <id name=".."/> (wants <item type="id">), <macro> + @macro/ refs (aapt2, API 31),
// android: attrs re-declared with a format inside <declare-styleable>, and any android: attr/resource newer than
// the framework-res.apk it compiles against (android:lStar, @android:color/system_accent1_*, ...).
// The ones removed from styleables are written back into R.styleable afterwards (real ids from the AAR's R.txt),
// so library bytecode that reads R.styleable.X_android_lStar still links.
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.w3c.dom.Node

def fwPublic = [:].withDefault { new HashSet() }
def dump = new ProcessBuilder([aapt, 'dump', 'resources', frameworkRes]).redirectErrorStream(true).start()
dump.inputStream.eachLine { l ->
    def m = l =~ /spec resource 0x[0-9a-f]+ android:([a-z]+)\/(\S+): flags=0x([0-9a-f]+)/
    if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L)) fwPublic[m.group(1)] << m.group(2)  // SPEC_PUBLIC
}
dump.waitFor()
def COLOR_PLACEHOLDER = '#FF808080'
def fwHas = { String type, String name -> fwPublic[type].contains(name) }
def ANDROID_NS = 'http://schemas.android.com/apk/res/android'
def badAndroidRef = { String v ->
    if (v == null) return null
    def m = v.trim() =~ /^[@?](?:\*)?android:(?:([a-z]+)\/)?([A-Za-z0-9_.]+)$/
    if (!m.find()) return null
    def type = m.group(1) ?: 'attr'
    def name = m.group(2)
    (fwHas(type, name) || (type == 'style' && fwHas('style', name))) ? null : "$type/$name"
}
def nodes = { nl -> nl.length ? (0..<nl.length).collect { nl.item(it) } : [] }
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def parse = { File f -> dbf.newDocumentBuilder().parse(f) }
def write = { doc, File f ->
    def tr = TransformerFactory.newInstance().newTransformer()
    f.withOutputStream { tr.transform(new DOMSource(doc), new StreamResult(it)) }
}
def fixLog = new File(target, 'aapt1-fixups.txt')
def fixes = new LinkedHashMap<String, Integer>().withDefault { 0 }
def removedStyleableAttrs = new LinkedHashSet<List<String>>() // [styleable, androidAttrName]
def macros = [:]
def libResDirs = libs.collect { it.res }.findAll { it.isDirectory() }
def needsFix = prop('android.aapt1Fixups', 'true') == 'true' ? libResDirs.findAll { !new File(it, '.aapt1-fixed').exists() } : []
// pass 1: collect macros of all libraries (even already-fixed ones keep a copy in .macros)
libResDirs.each { res ->
    def saved = new File(res, '.aapt1-macros')
    if (saved.exists()) { saved.eachLine { l -> def i = l.indexOf('='); macros[l.substring(0, i)] = l.substring(i + 1) }; return }
    def mine = [:]
    res.eachDirMatch(~/values.*/) { d -> d.eachFileMatch(~/.*\.xml/) { f ->
        if (!f.text.contains('<macro')) return
        nodes(parse(f).getElementsByTagName('macro')).each { Element m -> mine[m.getAttribute('name')] = m.textContent.trim() }
    } }
    saved.text = mine.collect { k, v -> "$k=$v\n" }.join('')
    macros.putAll(mine)
}
def expandMacro
expandMacro = { String v, int depth = 0 ->
    if (v == null || !v.contains('@macro/') || depth > 10) return v
    expandMacro(v.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }, depth + 1)
}
needsFix.each { res ->
    res.eachDir { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            def doc
            try { doc = parse(f) } catch (e) { return }
            boolean changed = false
            def note = { String what -> fixes[res.parentFile.name + ': ' + what.replaceAll(/<color name=\S+> = @android:color\/\S+/, '<color> = @android:color/<API 30+>')]++; changed = true }
            if (d.name.startsWith('values')) {
                def root = doc.documentElement
                nodes(root.childNodes).each { Node n ->
                    if (!(n instanceof Element)) return
                    Element e = (Element) n
                    if (e.tagName == 'macro') { root.removeChild(e); note('<macro> removed (value inlined at @macro/ uses)'); return }
                    if (e.tagName == 'id') { doc.renameNode(e, null, 'item'); e.setAttribute('type', 'id'); e.textContent = ''; note('<id> -> <item type="id">') }
                    if (e.tagName == 'declare-styleable') {
                        nodes(e.getElementsByTagName('attr')).each { Element a ->
                            def an = a.getAttribute('name')
                            if (!an.startsWith('android:')) return
                            def bare = an.substring(8)
                            if (!fwHas('attr', bare)) { e.removeChild(a); removedStyleableAttrs << [e.getAttribute('name'), bare]; note("styleable attr android:$bare removed (R field restored)") }
                            else if (a.hasAttribute('format') || a.hasChildNodes()) { a.removeAttribute('format'); while (a.firstChild) a.removeChild(a.firstChild); note('format dropped from android: attr in styleable') }
                        }
                        return
                    }
                    // plain values and styles: expand macros, drop items that need newer framework attrs/resources
                    if (e.tagName == 'style') {
                        def parent = e.getAttribute('parent')
                        def bp = badAndroidRef(parent?.startsWith('android:') ? '@' + parent.replace('android:', 'android:style/') : parent)
                        if (parent && bp) { e.setAttribute('parent', ''); note("style parent @android:$bp cleared") }
                        nodes(e.getElementsByTagName('item')).each { Element it ->
                            def nm = it.getAttribute('name')
                            if (nm.startsWith('android:') && !fwHas('attr', nm.substring(8))) { e.removeChild(it); note("style item ${nm} removed"); return }
                            def v = it.textContent
                            def nv = expandMacro(v)
                            if (nv != v) { it.textContent = nv; v = nv; fixes[res.parentFile.name + ': @macro/ inlined']++; changed = true }
                            def b = badAndroidRef(v)
                            if (b?.startsWith('color/')) { it.textContent = COLOR_PLACEHOLDER; note("style item @android:color/<API 30+> -> $COLOR_PLACEHOLDER") }
                            else if (b) { e.removeChild(it); note("style item value @android:$b removed") }
                        }
                        return
                    }
                    def v = e.textContent
                    if (e.tagName == 'dimen' && v.trim().endsWith('%')) { // aapt2 takes a fraction in <dimen>; aapt1 wants an <item>
                        doc.renameNode(e, null, 'item'); e.setAttribute('type', 'dimen'); e.setAttribute('format', 'fraction'); note('<dimen>N%</dimen> -> <item type="dimen" format="fraction">')
                    }
                    if (!e.getElementsByTagName('*').length) {
                        def nv = expandMacro(v)
                        if (nv != v) { e.textContent = nv; v = nv; fixes[res.parentFile.name + ': @macro/ inlined']++; changed = true }
                        def b = badAndroidRef(v)
                        if (b?.startsWith('color/')) { e.textContent = COLOR_PLACEHOLDER; note("value @android:color/<API 30+ system color> -> $COLOR_PLACEHOLDER") }
                        else if (b) { root.removeChild(e); note("<${e.tagName} name=${e.getAttribute('name')}> = @android:$b removed") }
                    }
                }
            } else {
                nodes(doc.getElementsByTagName('*')).each { Element e ->
                    def attrs = e.attributes
                    new ArrayList((0..<attrs.length).collect { attrs.item(it) }).each { a ->
                        def v = a.nodeValue
                        def nv = expandMacro(v)
                        if (nv != v) { a.nodeValue = nv; v = nv; fixes[res.parentFile.name + ': @macro/ inlined']++; changed = true }
                        if (a.namespaceURI == ANDROID_NS && !fwHas('attr', a.localName)) { e.removeAttributeNode(a); note("xml attribute android:${a.localName} removed"); return }
                        def b = badAndroidRef(v)
                        if (b?.startsWith('color/')) { a.nodeValue = COLOR_PLACEHOLDER; note("xml attribute @android:color/<API 30+> -> $COLOR_PLACEHOLDER") }
                        else if (b) { e.removeAttributeNode(a); note("xml attribute value @android:$b removed") }
                    }
                }
            }
            if (changed) write(doc, f)
        }
    }
    new File(res, '.aapt1-fixed').text = 'done\n'
    new File(res, '.aapt1-styleables').text = removedStyleableAttrs.collect { it.join(' ') + '\n' }.join('')
}
// aapt1 resolves @id/x only if x was declared earlier (aapt2 does not care): declare every @+id/ of every res dir
def idsRes = new File(target, 'generated-res/aapt1-ids'); def idsFile = new File(idsRes, 'values/aapt1_ids.xml'); idsFile.parentFile.mkdirs()
def allIds = new TreeSet()
([appRes] + libResDirs).findAll { it.isDirectory() }.each { res -> res.eachDir { d -> if (!d.name.startsWith('values')) d.eachFileMatch(~/.*\.xml/) { f -> (f.text =~ /@\+id\/([A-Za-z0-9_.]+)/).each { m -> allIds << m[1] } } } }
idsFile.text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + allIds.collect { "  <item type=\"id\" name=\"$it\"/>\n" }.join('') + '</resources>\n'
libResDirs.each { res -> def s = new File(res, '.aapt1-styleables'); if (s.exists()) s.eachLine { l -> if (l.trim()) removedStyleableAttrs << l.trim().split(' ').toList() } }
if (needsFix) fixLog.text = fixes.collect { k, v -> String.format('%5d  %s%n', v, k) }.join('') + removedStyleableAttrs.collect { "restored R.styleable ${it[0]}_android_${it[1]}\n" }.join('')

// ---- aapt ----
def gen = new File(target, 'generated-sources/r'); def aaptJava = new File(target, 'aapt-r-java'); aaptJava.deleteDir(); aaptJava.mkdirs()
def apk = new File(target, 'resources.ap_')
def appPkg = new XmlSlurper(false, false).parse(manifest).@package.text()
def extraPkgs = libs.collect { it.pkg }.findAll { it && it != appPkg }.unique()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--no-crunch',
           '-M', manifest.path, '-I', frameworkRes, '-J', aaptJava.path, '-F', apk.path,
           '--output-text-symbols', target.path]
// aapt 1 has no 'navigation' resource type: the app's res is staged with res/navigation/*.xml as xml resources,
// and R.navigation aliases them
def stagedRes = new File(target, 'staged-res'); stagedRes.deleteDir()
def navNames = []
if (appRes.isDirectory()) {
    appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = appRes.toPath().relativize(f.toPath()).toString().replace(File.separator, '/')
        if (rel.startsWith('navigation/')) { navNames << f.name.replaceAll(/\.xml$/, ''); rel = 'xml/' + f.name }
        def o = new File(stagedRes, rel); o.parentFile.mkdirs(); o.bytes = f.bytes
    }
    cmd += ['-S', stagedRes.path]
}
libs.each { if (it.res.isDirectory()) cmd += ['-S', it.res.path] }
cmd += ['-S', idsRes.path]
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
// no --extra-packages: aapt would write a full javadoc'd R.java per package (12 s for 60 packages);
// library R classes are generated below from R.txt instead (same ids)
new File(target, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def outText = proc.inputStream.text
def rc = proc.waitFor()
new File(target, 'aapt-output.txt').text = outText
if (rc != 0) {
    log.error(outText.readLines().findAll { it =~ /(?i)error/ }.take(40).join('\n'))
    throw new IllegalStateException("aapt failed (exit $rc); full output in ${target}/aapt-output.txt, command in aapt-command.txt")
}
// ---- R classes: from aapt's R.txt (ids as compiled into resources.ap_), compact, one per package ----
// app package: every symbol; each AAR package: the symbols its own R.txt lists (what its bytecode can reference).
// Styleable attrs that had to be removed for aapt1 (android:lStar, ...) are put back with their real framework ids.
def rows = []   // [kind('int'|'int[]'), type, name, value]
new File(target, 'R.txt').eachLine { l ->
    def m = l =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
    if (m.matches()) rows << [m.group(1), m.group(2), m.group(3), m.group(4).trim()]
}
navNames.each { n -> def x = rows.find { it[1] == 'xml' && it[2] == n }; if (x) rows << ['int', 'navigation', n, x[3]] }
// group styleable children under their array (aapt writes them right after it)
def styleables = new LinkedHashMap<String, Map>()
def cur = null
rows.each { r ->
    if (r[1] != 'styleable') { cur = null; return }
    if (r[0] == 'int[]') { cur = [ids: r[3].replaceAll(/[{}\s]/, '').split(',').findAll { it }.collect { Long.decode(it) }, kids: new LinkedHashMap<String, Integer>()]; styleables[r[2]] = cur }
    else cur.kids[r[2]] = r[3] as int
}
def libRtxt = libs.collectEntries { [(it.pkg): new File(it.res.parentFile, 'R.txt')] }
removedStyleableAttrs.each { sty, attr ->
    def st = styleables[sty]; if (!st) return
    def field = "${sty}_android_${attr}"
    if (st.kids.containsKey(field)) return
    Long id = null
    libRtxt.values().findAll { it.exists() }.each { f ->
        if (id != null) return
        def arr = null; def idx = null
        f.eachLine { l ->
            if (l.startsWith("int[] styleable ${sty} ")) arr = l.replaceAll(/.*\{|\}.*/, '').split(',')*.trim().findAll { it }.collect { Long.decode(it) }
            if (l.startsWith("int styleable ${field} ")) idx = l.tokenize(' ')[3] as int
        }
        if (arr != null && idx != null && arr[idx] != 0) id = arr[idx]
    }
    if (id == null) { log.warn("no framework id known for android:$attr (styleable $sty)"); return }
    def byId = st.kids.collectEntries { k, i -> [(k): st.ids[i]] }
    byId[field] = id
    st.ids = (st.ids + [id]).sort()
    st.kids = byId.collectEntries { k, v -> [(k): st.ids.indexOf(v)] }.sort { a, b -> a.key <=> b.key }
}
def writeR = { String pkg, Closure<Boolean> keep ->
    def byType = new TreeMap<String, List<String>>()
    rows.each { r ->
        if (r[1] == 'styleable') return
        if (keep(r[1], r[2])) byType.computeIfAbsent(r[1]) { [] } << "    public static final int ${r[2]} = ${r[3]};"
    }
    styleables.each { name, st ->
        def lines = []
        if (keep('styleable', name)) lines << "    public static final int[] ${name} = { ${st.ids.collect { String.format('0x%08x', it) }.join(', ')} };"
        st.kids.each { k, i -> if (keep('styleable', k)) lines << "    public static final int ${k} = ${i};" }
        if (lines) byType.computeIfAbsent('styleable') { [] }.addAll(lines)
    }
    def f = new File(gen, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
    f.withWriter('UTF-8') { w ->
        w << "/* generated from aapt's R.txt by build/android.groovy */\npackage ${pkg};\n\npublic final class R {\n"
        byType.each { t, ls -> w << "  public static final class ${t} {\n" << ls.join('\n') << "\n  }\n" }
        w << "}\n"
    }
}
gen.deleteDir(); gen.mkdirs()
writeR(appPkg) { t, n -> true }
// the app's own code imports R from these packages too (one merged resource set)
prop('android.extraRPackages', '').split(',')*.trim().findAll { it }.each { writeR(it) { t, n -> true } }
libs.findAll { it.pkg && it.pkg != appPkg }.groupBy { it.pkg }.each { pkg, ls ->
    def f = libRtxt[pkg]
    if (!f?.exists()) { writeR(pkg) { t, n -> true }; return }
    def want = new HashSet()
    ls.each { l -> def rf = new File(l.res.parentFile, 'R.txt'); if (rf.exists()) rf.eachLine { x -> def p2 = x.tokenize(' '); if (p2.size() >= 3) want << p2[1] + '/' + p2[2] } }
    writeR(pkg) { t, n -> want.contains(t + '/' + n) }
}
p.addCompileSourceRoot(gen.path)

// ---- Robolectric's build-system API file ----
def trDir = new File(target, 'generated-test-resources/android')
def cfg = new File(trDir, 'com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_custom_package=${appPkg}
"""
p.addTestResource(new Resource(directory: trDir.path))
log.info("android: ${libs.size()} AARs on the class path, R for ${extraPkgs.size() + 1} packages, ${apk.length()} byte resource apk, ${System.currentTimeMillis() - t0} ms")
