/*
 * Packs compiled classes into one jar per plug-in name, in an order where each class follows its
 * super class and interfaces found among the same classes. collect first fills a sorted map keyed
 * by internal class name. add then orders the map depth-first, using superTypes to read each class
 * file's constant pool. Finally the entries are written to the jar in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Build step: packs the classes of one client plug-in into plugins/com.galvavo.alphaagent.NAME/NAME.jar, each class
 * after the super class and interfaces it has in the same jar, as PluginLoader defines them in jar order. A class file
 * must stay below PluginLoader's read buffer of 64,000 bytes.
 * <p>
 * Usage: java src/build/PluginJar.java CLASSES_DIR PLUGINS_DIR NAME...
 */
public class PluginJar {
	/**
	 * args[0] is the classes root and args[1] the plug-ins directory; every later argument is a
	 * plug-in name, and each name produces one jar.
	 */
	public static void main(String[] args) throws IOException {
		for (int i = 2; i < args.length; i++) {
			String name = args[i];
			File packageDir = new File(args[0], "com/galvavo/alphaagent/" + name);
			// Keys are sorted, so independent classes come out alphabetically; the LinkedHashSet
			// then keeps the order in which add inserts them.
			Map<String, byte[]> classes = new TreeMap<String, byte[]>();
			collect(new File(args[0]), packageDir, classes);
			Set<String> order = new LinkedHashSet<String>();
			for (String className : classes.keySet()) {
				// Example: B extends A and both are in the map. If the loop reaches A first, A is
				// added; if it reaches B, add places A first. Either way A precedes B.
				add(className, classes, order);
			}
			File jar = new File(args[1], "com.galvavo.alphaagent." + name + "/" + name + ".jar");
			jar.getParentFile().mkdirs();
			JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
			for (String className : order) {
				// Entry names are internal names plus .class, e.g.
				// com/galvavo/alphaagent/NAME/X.class.
				out.putNextEntry(new ZipEntry(className + ".class"));
				out.write(classes.get(className));
				out.closeEntry();
			}
			out.close();
		}
	}

	/**
	 * root stays fixed through the recursion, so each key is the path below it, which is the same
	 * internal name superTypes reads from class files.
	 */
	private static void collect(File root, File dir, Map<String, byte[]> classes) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, so an unknown plug-in name
		// stops the build here.
		if (files == null) {
			throw new IOException("No classes in " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(root, file, classes);
			} else if (file.getName().endsWith(".class")) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				// 63,999 bytes passes; 64,000 is rejected.
				if (bytes.length >= 64000) {
					throw new IOException(file + " is too large for PluginLoader");
				}
				// Separators become '/' so keys match internal names on any platform.
				String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
				classes.put(path.substring(0, path.length() - ".class".length()), bytes);
			}
		}
	}

	private static void add(String className, Map<String, byte[]> classes, Set<String> order) throws IOException {
		// Types outside the map, such as java/lang/Object, are skipped, and a class already
		// ordered is not added twice.
		if (order.contains(className) || !classes.containsKey(className)) {
			return;
		}
		for (String superType : superTypes(classes.get(className))) {
			add(superType, classes, order);
		}
		// Added only after its super types, which puts dependencies first.
		order.add(className);
	}

	/** Reads the super class and the interfaces from a class file. */
	private static List<String> superTypes(byte[] classFile) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
		// Skips the 4-byte magic and the 2-byte minor and major versions.
		in.skipBytes(8);
		// The count is one more than the number of entries; index 0 is unused, hence the loop
		// starts at 1.
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		int[] classNames = new int[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
				case 1: utf8[i] = in.readUTF(); break;
				// A Class entry holds the index of its Utf8 name, resolved only after the whole
				// pool is read because it may point forward.
				case 7: classNames[i] = in.readUnsignedShort(); break;
				case 8: case 16: case 19: case 20: in.skipBytes(2); break;
				case 15: in.skipBytes(3); break;
				case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
				// Long and double entries take two slots, so i advances once more.
				case 5: case 6: in.skipBytes(8); i++; break;
				default: throw new IOException("Unknown constant pool tag " + tag);
			}
		}
		// Skips the access flags and this_class.
		in.skipBytes(4);
		List<String> types = new ArrayList<String>();
		int superClass = in.readUnsignedShort();
		// 0 means no super class, as for java/lang/Object.
		if (superClass != 0) {
			types.add(utf8[classNames[superClass]]);
		}
		int interfaces = in.readUnsignedShort();
		for (int i = 0; i < interfaces; i++) {
			types.add(utf8[classNames[in.readUnsignedShort()]]);
		}
		return types;
	}
}
