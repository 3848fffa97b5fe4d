-- buyer_account: columns of BuyerAccountData
CREATE TABLE buyer_account (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
