insert into {distination_tbl} ({columns_dst}) select {columns} from {import_table} as it where not exists (select 1 from {distination_tbl} as dst where dst.[doc_id] = it.[doc_id])
