package com.i.a.a.source;

import com.i.a.a.stream.RewindableInputStream;

import java.io.IOException;

/**
 * 源数据来源
 */
public interface DataSource {

    /**
     * 打开流
     */
    RewindableInputStream open() throws IOException;
}
