-- order_trade_detail: columns of OrderTradeDetailData
CREATE TABLE order_trade_detail (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tradeId BIGINT,
    payType VARCHAR(4000),
    moduleKey VARCHAR(4000),
    amount DECIMAL(11,2),
    cashType INTEGER,
    memberId BIGINT
);
