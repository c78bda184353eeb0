// Stand-in for Bmob's DeleteBatchListener: the callback of one Bmob call.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DeleteBatchListener {
    public abstract void done(String[] failedUrls, BmobException e);
}
