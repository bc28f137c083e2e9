-- Tables that no @Entity maps (Hibernate creates the entity tables, ddl-auto=update): the
-- users and customers that the sign-in stand-in (stubs/) reads.
CREATE TABLE IF NOT EXISTS t_customer (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS t_user (
    id BIGINT PRIMARY KEY,
    username VARCHAR(255) NOT NULL UNIQUE,
    customer_id BIGINT,
    valid TINYINT(1) NOT NULL DEFAULT 1,
    u_data_permission_type INT NOT NULL DEFAULT 2
);

-- Columns of entity tables that hold more than Hibernate's default VARCHAR(255): images as
-- base64, behaviour details and stack traces, URLs, signatures and id lists.
ALTER TABLE t_app_info MODIFY base64 LONGTEXT, MODIFY sign_info TEXT;
ALTER TABLE t_dynamic_behavior MODIFY behavior TEXT, MODIFY detail LONGTEXT, MODIFY stack_trace TEXT;
ALTER TABLE t_use_permission MODIFY behavior_body TEXT;
ALTER TABLE t_url_fount MODIFY behavior TEXT;
ALTER TABLE t_cookie MODIFY content TEXT;
ALTER TABLE t_report_data MODIFY check_data_ids TEXT, MODIFY check_data_report_index TEXT;
ALTER TABLE t_picture_information_collection MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_information_cookie MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_information_frequency MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_information_interception MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_information_refuse MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_information_suspicious_url MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_permission_disagree MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
ALTER TABLE t_picture_permission_high_risk MODIFY base64 LONGTEXT, MODIFY chinese TEXT;
