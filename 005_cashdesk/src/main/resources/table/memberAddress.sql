-- member_address: columns of MemberAddressData
CREATE TABLE member_address (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    province VARCHAR(4000),
    city VARCHAR(4000),
    district VARCHAR(4000),
    address VARCHAR(4000)
);
