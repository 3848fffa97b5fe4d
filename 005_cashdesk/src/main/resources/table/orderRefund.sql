-- order_refund: columns of OrderRefundData
CREATE TABLE order_refund (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tradeId BIGINT,
    userId BIGINT,
    workRecordId BIGINT,
    afterSaleStatus INTEGER,
    type INTEGER,
    payType VARCHAR(4000),
    moduleKey VARCHAR(4000),
    refundFee DECIMAL(11,2),
    privilegeRefundFee DECIMAL(11,2)
);
