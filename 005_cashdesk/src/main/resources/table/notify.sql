-- notify: columns of NotifyData
CREATE TABLE notify (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    content VARCHAR(4000)
);
