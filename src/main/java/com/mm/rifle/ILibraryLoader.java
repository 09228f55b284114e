package com.mm.rifle;

/**
 * 应用自己的 so 加载方式；返回 false 时改用 System.loadLibrary。
 */
public interface ILibraryLoader {

    boolean loadLibrary(String libName);
}
