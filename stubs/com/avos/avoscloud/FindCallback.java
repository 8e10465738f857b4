// Stand-in for LeanCloud's FindCallback (storage SDK not served by any registry).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> objects, AVException e);
}
