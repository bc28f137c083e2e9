-- Seed rows, inserted once (INSERT IGNORE on fixed ids).
INSERT IGNORE INTO t_customer (id, name) VALUES (1, 'customerA'), (2, 'customerB');

-- u_data_permission_type: 1 sees all, 4 sees its own, others see their customer's.
INSERT IGNORE INTO t_user (id, username, customer_id, valid, u_data_permission_type) VALUES
    (1, 'admin', 1, 1, 1),
    (2, 'tester', 1, 1, 2),
    (3, 'other', 2, 1, 2),
    (4, 'disabled', 1, 0, 2);
