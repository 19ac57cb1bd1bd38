-- Schema of the search index shared by the issues (app/index/CentralizedIndex, IndexOpenHelper),
-- written from the statements that read and fill it. Statements end with a semicolon and a blank
-- line, as SqlScriptRunner splits them.

CREATE TABLE IF NOT EXISTS Indexed (IssueId TEXT NOT NULL UNIQUE, IndexComplete INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS Page (IssueId TEXT NOT NULL, Path TEXT, PageName TEXT, PreviewPath TEXT);

CREATE TABLE IF NOT EXISTS Text (IssueId TEXT NOT NULL, Path TEXT, PdfPath TEXT, IndexInPdf INTEGER, RootPath TEXT, RootIssueId TEXT);

CREATE VIRTUAL TABLE IF NOT EXISTS TextContent USING fts4(Content);

CREATE TRIGGER IF NOT EXISTS Indexed_DELETE AFTER DELETE ON Indexed BEGIN DELETE FROM Text WHERE IssueId = old.IssueId; DELETE FROM Page WHERE IssueId = old.IssueId; END;

CREATE TRIGGER IF NOT EXISTS Text_DELETE AFTER DELETE ON Text BEGIN DELETE FROM TextContent WHERE rowid = old.rowid; END;
