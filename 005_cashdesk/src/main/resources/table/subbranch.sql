-- subbranch: columns of SubbranchData
CREATE TABLE subbranch (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    num VARCHAR(4000),
    businessName VARCHAR(4000),
    address VARCHAR(4000),
    telephone VARCHAR(4000),
    printLogo VARCHAR(4000),
    qrcode VARCHAR(4000),
    localPhotoList LONG VARCHAR
);
