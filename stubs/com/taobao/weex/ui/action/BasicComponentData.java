// Stand-in for the Weex host's BasicComponentData: a component's ref, type and parent ref.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;

    public BasicComponentData(String ref, String type, String parentRef) {
        this.mRef = ref;
        this.mComponentType = type;
        this.mParentRef = parentRef;
    }
}
