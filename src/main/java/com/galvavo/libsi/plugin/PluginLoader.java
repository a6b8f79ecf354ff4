package com.galvavo.libsi.plugin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginLoader extends ClassLoader {
    //-- Log
    private static final Logger logger = Logger.getLogger(PluginLoader.class.getName());
    //-- Members
    private Hashtable classCache = new Hashtable();

    /**
     * Reads the bytes of the given file, null on error.
     */
    private static byte[] readClassBytes(String file) {
        try {
            File f = new File(file);
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            byte buffer[] = new byte[(int)f.length()];
            dis.read(buffer);
            dis.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the class from the cache, the system or the file with the given name.
     */
    @Override
    public synchronized Class loadClass(String name, boolean resolve) {
        Class res = (Class)classCache.get(name);
        //-- Get cached
        if (res == null) {
            //-- Try to get a system class
            try {
                res = findSystemClass(name);
            } catch (Exception e) {
                res = null;
            }
            //-- Try to load from disk
            if (res == null) {
                byte cl[] = readClassBytes(name);
                if (cl != null && (res = defineClass(null, cl, 0, cl.length))!=null) {
                    classCache.put(res.getName(), res);
                    if (resolve) resolveClass(res);
                }
            }
        }
        //-- Return the class
        return res;
    }

    /**
     * Loads a class from an URL reference
     */
    public synchronized Class loadClassesFromURL(String name, URL url, boolean resolve) {
        logger.entering(PluginLoader.class.getName(), "loadClassesFromURL(..)", name);
        Class res = null;

        //-- Try to load from cache
        res = (Class)classCache.get(name);
        if (res == null) {
            logger.finest("Classes not found in cache, so loading...");
            //-- Try to load from the URL
            try {
                //-- Create a input stream
                InputStream is = url.openStream();
                ZipInputStream zis = new ZipInputStream(is);
                //-- Loop through all entries
                ZipEntry zipEntry;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    //-- Skip not classes
                    if (zipEntry.getName().indexOf(".class")<0) {
                        zis.closeEntry();
                        continue;
                    }
                    logger.finest("Class: " + zipEntry.getName() + " reading from zip.");
                    //-- Create a byte buffer
                    int bufferSize = 64*1000;
                    byte buffer[] = new byte[bufferSize];
                    //-- Read all bytes in the buffer
                    int write = 0, read = 0;
                    do {
                        if (write == bufferSize) {
                            bufferSize *= 2;
                            buffer = Arrays.copyOf(buffer, bufferSize);
                        }
                        int i = zis.read(buffer, write, bufferSize-write);
                        if (i > 0)
                            write += i;
                        read = i;
                    } while (read >= 0);
                    //-- Close entry
                    zis.closeEntry();
                    logger.finest("Class: " + zipEntry.getName() + " reading from zip done.");
                    //-- Try class creation
                    logger.finest("Defining class.");
                    Class clazz;
                    if ((clazz = defineClass(null, buffer, 0, write))!=null) {
                        logger.finer("Defining class: " + clazz.getName() + " was succsessfull.");
                        //-- Store classes in cache
                        classCache.put(clazz.getName(), clazz);
                        //-- If class match name return
                        if (clazz.getName().equals(name)) {
                            res = clazz;
                        }
                        if (resolve) resolveClass(clazz);
                    }
                }
                //-- Close up streams
                zis.close();
                is.close();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        logger.exiting(PluginLoader.class.getName(), "loadClassesFromURL(..)", res);
        return res;
    }
}
