-- union_record: columns of UnionRecordData
CREATE TABLE union_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tradeNumber VARCHAR(4000),
    tradeDetailNumber VARCHAR(4000),
    voucher VARCHAR(4000),
    oldVoucher VARCHAR(4000),
    result VARCHAR(4000),
    phoneType VARCHAR(4000),
    orderId BIGINT,
    isPay INTEGER,
    amount DECIMAL(11,2),
    payType VARCHAR(4000),
    paidInfo VARCHAR(4000),
    fromType VARCHAR(4000)
);
