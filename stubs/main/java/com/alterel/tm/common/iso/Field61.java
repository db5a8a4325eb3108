// Stand-in (stubs/) for the outside library's field 61: it holds the KDH data field.
package com.alterel.tm.common.iso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Field61 implements Serializable {

    public final List<Object> tags;

    public Field61(Object[] tags) {
        this.tags = new ArrayList<>(Arrays.asList(tags));
    }
}
