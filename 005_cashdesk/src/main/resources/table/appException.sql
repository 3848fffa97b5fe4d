-- app_exception: columns of AppExceptionData
CREATE TABLE app_exception (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    versionCode VARCHAR(4000),
    versionName VARCHAR(4000),
    packageName VARCHAR(4000),
    buildData LONG VARCHAR,
    buildVersion LONG VARCHAR,
    exceptionDetail LONG VARCHAR
);
