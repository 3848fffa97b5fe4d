-- coupon_log: columns of CouponLogData
CREATE TABLE coupon_log (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
