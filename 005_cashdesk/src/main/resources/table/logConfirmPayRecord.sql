-- log_confirm_pay_record: columns of LogConfirmPayRecordData
CREATE TABLE log_confirm_pay_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tradeId BIGINT,
    orderId BIGINT,
    payType VARCHAR(4000),
    payAmount DECIMAL(11,2),
    userId BIGINT,
    username VARCHAR(4000),
    confirmTime TIMESTAMP
);
