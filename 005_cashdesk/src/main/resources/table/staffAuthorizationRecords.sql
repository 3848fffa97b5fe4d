-- staff_authorization_records: columns of StaffAuthorizationRecordsData
CREATE TABLE staff_authorization_records (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    moduleKey VARCHAR(4000),
    permissionKey VARCHAR(4000),
    operationUserId BIGINT,
    authorizationUserId BIGINT,
    orderId BIGINT,
    tradeId BIGINT
);
