// Stand-in for Bmob's UpdateListener: the callback of one Bmob call.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
