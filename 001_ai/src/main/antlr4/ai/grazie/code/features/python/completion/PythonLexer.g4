// Python lexer for the grammar-based splitter. Every character of the source is in some token, so the text
// lengths of the tokens before a token give its offset. Token types are fixed by the order of the rules: the
// splitter's listeners compare STRING (83), NEWLINE (98), WS (99), COMMENT (100), DEDENT (2) and LINE_BREAK (3).
// A line break ends a statement (NEWLINE) outside brackets after a line with code, else it is a hidden
// LINE_BREAK; INDENT and DEDENT are empty tokens put before the first token of a line that changes indentation.
lexer grammar PythonLexer;

tokens { INDENT, DEDENT, LINE_BREAK }

@members {
    private final java.util.LinkedList<Token> pending = new java.util.LinkedList<>();
    private final java.util.ArrayDeque<Integer> indents = new java.util.ArrayDeque<>();
    private int opened = 0;
    private boolean lineHasCode = false;
    private boolean atLineStart = true;

    private Token empty(int type, Token at) {
        CommonToken token = new CommonToken(_tokenFactorySourcePair, type, DEFAULT_TOKEN_CHANNEL, at.getStartIndex(), at.getStartIndex() - 1);
        token.setText("");
        token.setLine(at.getLine());
        token.setCharPositionInLine(at.getCharPositionInLine());
        return token;
    }

    @Override
    public Token nextToken() {
        if (!pending.isEmpty()) return pending.poll();
        Token token = super.nextToken();
        int type = token.getType();
        if (type == EOF) {
            if (lineHasCode) pending.add(empty(NEWLINE, token));
            lineHasCode = false;
            while (!indents.isEmpty()) { indents.pop(); pending.add(empty(DEDENT, token)); }
            pending.add(token);
            return pending.poll();
        }
        if (token.getChannel() != DEFAULT_TOKEN_CHANNEL) return token;
        if (type == NEWLINE) {
            if (opened > 0 || !lineHasCode) {
                ((CommonToken) token).setType(LINE_BREAK);
                ((CommonToken) token).setChannel(HIDDEN);
                return token;
            }
            lineHasCode = false;
            atLineStart = true;
            return token;
        }
        if (type == OPEN_PAREN || type == OPEN_BRACK || type == OPEN_BRACE) opened++;
        else if ((type == CLOSE_PAREN || type == CLOSE_BRACK || type == CLOSE_BRACE) && opened > 0) opened--;
        lineHasCode = true;
        if (atLineStart) {
            atLineStart = false;
            int column = token.getCharPositionInLine();
            int current = indents.isEmpty() ? 0 : indents.peek();
            if (column > current) {
                indents.push(column);
                pending.add(empty(INDENT, token));
            } else {
                while (!indents.isEmpty() && indents.peek() > column) { indents.pop(); pending.add(empty(DEDENT, token)); }
            }
            pending.add(token);
            return pending.poll();
        }
        return token;
    }
}

FALSE : 'False' ;
NONE : 'None' ;
TRUE : 'True' ;
AND : 'and' ;
AS : 'as' ;
ASSERT : 'assert' ;
ASYNC : 'async' ;
AWAIT : 'await' ;
BREAK : 'break' ;
CLASS : 'class' ;
CONTINUE : 'continue' ;
DEF : 'def' ;
DEL : 'del' ;
ELIF : 'elif' ;
ELSE : 'else' ;
EXCEPT : 'except' ;
FINALLY : 'finally' ;
FOR : 'for' ;
FROM : 'from' ;
GLOBAL : 'global' ;
IF : 'if' ;
IMPORT : 'import' ;
IN : 'in' ;
IS : 'is' ;
LAMBDA : 'lambda' ;
NONLOCAL : 'nonlocal' ;
NOT : 'not' ;
OR : 'or' ;
PASS : 'pass' ;
RAISE : 'raise' ;
RETURN : 'return' ;
TRY : 'try' ;
WHILE : 'while' ;
WITH : 'with' ;
YIELD : 'yield' ;
DOT : '.' ;
ELLIPSIS : '...' ;
STAR : '*' ;
OPEN_PAREN : '(' ;
CLOSE_PAREN : ')' ;
COMMA : ',' ;
COLON : ':' ;
SEMI_COLON : ';' ;
POWER : '**' ;
ASSIGN : '=' ;
OPEN_BRACK : '[' ;
CLOSE_BRACK : ']' ;
OR_OP : '|' ;
XOR : '^' ;
AND_OP : '&' ;
LEFT_SHIFT : '<<' ;
RIGHT_SHIFT : '>>' ;
ADD : '+' ;
MINUS : '-' ;
DIV : '/' ;
MOD : '%' ;
IDIV : '//' ;
NOT_OP : '~' ;
OPEN_BRACE : '{' ;
CLOSE_BRACE : '}' ;
LESS_THAN : '<' ;
GREATER_THAN : '>' ;
EQUALS : '==' ;
GT_EQ : '>=' ;
LT_EQ : '<=' ;
NOT_EQ_1 : '<>' ;
NOT_EQ_2 : '!=' ;
AT : '@' ;
ARROW : '->' ;
ADD_ASSIGN : '+=' ;
SUB_ASSIGN : '-=' ;
MULT_ASSIGN : '*=' ;
AT_ASSIGN : '@=' ;
DIV_ASSIGN : '/=' ;
MOD_ASSIGN : '%=' ;
AND_ASSIGN : '&=' ;
OR_ASSIGN : '|=' ;
XOR_ASSIGN : '^=' ;
LEFT_SHIFT_ASSIGN : '<<=' ;
STRING : STRING_PREFIX? ( LONG_STRING | SHORT_STRING ) ;
RIGHT_SHIFT_ASSIGN : '>>=' ;
POWER_ASSIGN : '**=' ;
IDIV_ASSIGN : '//=' ;
WALRUS : ':=' ;
BANG : '!' ;
QUESTION : '?' ;
DECIMAL_INTEGER : [1-9] ( '_'? [0-9] )* | '0'+ ( '_'? '0' )* ;
OCT_INTEGER : '0' [oO] ( '_'? [0-7] )+ ;
HEX_INTEGER : '0' [xX] ( '_'? [0-9a-fA-F] )+ ;
BIN_INTEGER : '0' [bB] ( '_'? [01] )+ ;
FLOAT_NUMBER : POINT_FLOAT | EXPONENT_FLOAT ;
IMAG_NUMBER : ( FLOAT_NUMBER | DIGITS ) [jJ] ;
NAME : [\p{L}\p{Nl}_] [\p{L}\p{Nl}\p{Mn}\p{Mc}\p{Nd}\p{Pc}]* ;
LINE_CONTINUATION : '\\' ( '\r'? '\n' | '\r' ) -> channel(HIDDEN) ;
NEWLINE : '\r'? '\n' | '\r' | '\f' ;
WS : [ \t]+ -> channel(HIDDEN) ;
COMMENT : '#' ~[\r\n\f]* -> channel(HIDDEN) ;
ERRORTOKEN : . ;

fragment STRING_PREFIX : [rRbBuUfF] | [rR] [bBfF] | [bBfF] [rR] ;
fragment SHORT_STRING : '\'' ( '\\' . | ~[\\\r\n'] )* '\'' | '"' ( '\\' . | ~[\\\r\n"] )* '"' ;
fragment LONG_STRING : '\'\'\'' ( '\\' . | . )*? '\'\'\'' | '"""' ( '\\' . | . )*? '"""' ;
fragment DIGITS : [0-9] ( '_'? [0-9] )* ;
fragment POINT_FLOAT : DIGITS? '.' DIGITS | DIGITS '.' ;
fragment EXPONENT_FLOAT : ( DIGITS | POINT_FLOAT ) [eE] [+-]? DIGITS ;
