-- aphorism: columns of AphorismData
CREATE TABLE aphorism (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    aphorismDetail VARCHAR(4000)
);
