select d.*, '' as [doc_separator], i.* from ({doc_tbl_sql}) as d inner join {items_tbl} as i on i.[doc_id] = d.[_id] order by d.[_id], i.[_id]
