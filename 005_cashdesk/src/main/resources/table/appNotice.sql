-- app_notice: columns of AppNoticeData
CREATE TABLE app_notice (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    title VARCHAR(4000),
    content VARCHAR(4000),
    isRead INTEGER,
    userId BIGINT,
    userName VARCHAR(4000)
);
