// Python parser for the grammar-based splitter: the block structure of a file (statements, definitions,
// compound statements with their clauses and suites) over PythonLexer's tokens; what stands on a line is read
// as a run of tokens with balanced brackets.
parser grammar PythonParser;

options { tokenVocab = PythonLexer; }

file_input : ( NEWLINE | stmt )* EOF ;

stmt : compound_stmt | simple_stmt ;

simple_stmt : first_item line_item* NEWLINE ;

compound_stmt
    : IF header_item+ COLON suite elif_clause* else_clause?                               # if_stmt
    | WHILE header_item+ COLON suite else_clause?                                         # while_stmt
    | ASYNC? FOR header_item+ COLON suite else_clause?                                    # for_stmt
    | TRY COLON suite ( except_clause+ else_clause? finally_clause? | finally_clause )    # try_stmt
    | ASYNC? WITH header_item+ COLON suite                                                # with_stmt
    | decorator* ( classdef | funcdef )                                                   # class_or_func_def_stmt
    ;

decorator : AT line_item+ NEWLINE ;

funcdef : ASYNC? DEF name header_item* COLON suite ;

classdef : CLASS name header_item* COLON suite ;

name : NAME ;

elif_clause : ELIF header_item+ COLON suite ;

else_clause : ELSE COLON suite ;

except_clause : EXCEPT header_item* COLON suite ;

finally_clause : FINALLY COLON suite ;

suite : simple_stmt | NEWLINE INDENT stmt+ DEDENT ;

bracketed
    : OPEN_PAREN ( bracketed | inner )* CLOSE_PAREN
    | OPEN_BRACK ( bracketed | inner )* CLOSE_BRACK
    | OPEN_BRACE ( bracketed | inner )* CLOSE_BRACE
    ;

inner : ~( OPEN_PAREN | CLOSE_PAREN | OPEN_BRACK | CLOSE_BRACK | OPEN_BRACE | CLOSE_BRACE | INDENT | DEDENT | NEWLINE ) ;

first_item
    : bracketed
    | ~( OPEN_PAREN | CLOSE_PAREN | OPEN_BRACK | CLOSE_BRACK | OPEN_BRACE | CLOSE_BRACE | INDENT | DEDENT | NEWLINE
       | IF | ELIF | ELSE | WHILE | FOR | TRY | EXCEPT | FINALLY | WITH | DEF | CLASS | AT | ASYNC )
    ;

line_item : bracketed | inner ;

header_item : bracketed | ~( OPEN_PAREN | CLOSE_PAREN | OPEN_BRACK | CLOSE_BRACK | OPEN_BRACE | CLOSE_BRACE | INDENT | DEDENT | NEWLINE | COLON ) ;
