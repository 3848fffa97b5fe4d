/*
 * Names a product by id and a target TV address as a string, with plain void setters. When unset,
 * the id is 0 and the address is null.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 播放菜品视频
 */
public class ActionPlayProductVideo {
    private long productId;
    private String tvIp;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getTvIp() {
        return tvIp;
    }

    public void setTvIp(String tvIp) {
        this.tvIp = tvIp;
    }
}
