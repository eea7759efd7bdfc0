package com.milador.util.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ResourceBundle;

/**
 * Provides SQLState values and description of the error. Can be used to get
 * description for provided SQLState values.
 */
public class SqlState {

	/*
	 * Class codes
	 */
	public static final String CATEGORY_UNQUALIFIED_SUCCESSFUL_COMPLETION = "00";
	/**
	 * Category constants are the first two characters of a five-character SQLSTATE and are meant
	 * for isOfCategory. For example, STATE_BASE_TABLE_OR_VIEW_NOT_FOUND "42S02" belongs to
	 * CATEGORY_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION "42".
	 */
	public static final String CATEGORY_WARNING = "01";
	public static final String CATEGORY_NO_DATA = "02";
	public static final String CATEGORY_DYNAMIC_SQL_ERROR = "07";
	public static final String CATEGORY_CONNECTION_EXCEPTION = "08";
	public static final String CATEGORY_TRIGGERED_ACTION_EXCEPTION = "09";
	public static final String CATEGORY_FEATURE_NOT_SUPPORTED = "0A";
	public static final String CATEGORY_INVALID_TOKEN = "0F";
	public static final String CATEGORY_CARDINALITY_VIOLATION = "21";
	public static final String CATEGORY_DATA_EXCEPTION = "22";
	public static final String CATEGORY_CONSTRAINT_VIOLATION = "23";
	public static final String CATEGORY_INVALID_CURSOR_STATE = "24";
	public static final String CATEGORY_INVALID_TRANSACTION_STATE = "25";
	public static final String CATEGORY_INVALID_SQL_STATEMENT_IDENTIFIER = "26";
	public static final String CATEGORY_INVALID_AUTHORIZATION_SPECIFICATION = "28";
	public static final String CATEGORY_INVALID_TRANSACTION_TERMINATION = "2D";
	public static final String CATEGORY_INVALID_CONNECTION_NAME = "2E";
	public static final String CATEGORY_INVALID_CURSOR_NAME = "34";
	public static final String CATEGORY_EXTERNAL_FUNCTION_EXCEPTION = "38";
	public static final String CATEGORY_EXTERNAL_FUNCTION_CALL_EXCEPTION = "39";
	public static final String CATEGORY_TRANSACTION_ROLLBACK = "40";
	public static final String CATEGORY_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION = "42";
	public static final String CATEGORY_WITH_CHECK_OPTION_VIOLATION = "44";
	public static final String CATEGORY_JAVA_DDL = "46";
	public static final String CATEGORY_INVALID_APPLICATION_STATE = "51";
	public static final String CATEGORY_SQL_OR_PRODUCT_LIMIT_EXCEEDED = "54";
	public static final String CATEGORY_OBJECT_NOT_IN_PREREQUISITE_STATE = "55";
	public static final String CATEGORY_MISCELLANEOUS_SQL_OR_PRODUCT_ERROR = "56";
	public static final String CATEGORY_RESOURCE_NOT_AVAILABLE_OR_OPERATOR_INTERVENTION = "57";
	public static final String CATEGORY_SYSTEM_ERROR = "58";

	/*
	 * The actual codes
	 */
	/**
	 * success.
	 */
	public static final String STATE_SUCCESSFUL_COMPLETION = "00000";

	/**
	 * Each STATE_ value is also the key looked up in the SqlStateXOpen bundle. A code with no
	 * entry there gives a null description, and toString then prints only the code.
	 */
	public static final String STATE_WARNING = "01000";
	/**
	 * The result set is no longer positioned on a row or Dynamic Scroll cursor
	 * warning, result set no longer represents a base row.
	 */
	public static final String STATE_CURSOR_OPERATION_CONFLICT = "01001";
	public static final String STATE_DISCONNECT_ERROR = "01002";
	public static final String STATE_NULL_VALUE_ELIMINATED_IN_SET_FUNCTION = "01003";

	/**
	 * ODBC 3:
	 * <p>
	 * The number of SQL_DA structures hold insufficient space for the
	 * descriptors needed to return the requested information. A column one or
	 * more of the outputs fields contains no descriptor, such as a SQLLEN array
	 * that contains no address or a structure without a sqlname array member.
	 *
	 */
	public static final String STATE_INSUFFICIENT_ITEM_DESCRIPTOR_AREAS = "01005";

	/**
	 * ODBC 3:
	 * <p>
	 * REVOKE failed because the revoker does not hold the specified privilege.
	 */
	public static final String STATE_PRIVILEGE_NOT_REVOKED = "01006";

	/**
	 * ODBC 3:
	 * <p>
	 * A GRANT failed because the privilege descriptor already exists.
	 */
	public static final String STATE_PRIVILEGE_NOT_GRANTED = "01007";

	/**
	 * ODBC 3:
	 * <p>
	 * Implicit zero-bit padding or truncation occurred.
	 */
	public static final String STATE_IMPLICIT_ZERO_BIT_PADDING = "01008";

	/**
	 * ODBC 3:
	 * <p>
	 * A comparison predicate that contains a <search condition> is being added
	 * to the definition of a table, assertion, or field so the <search
	 * condition> is too long to be retained in the definition schema. The
	 * <search condition> is stored as an empty string. The <search condition>
	 * is too long if any of the following conditions is met:
	 * <ul>
	 * <li>The length of the <search condition> is larger than 128 bytes.</li>
	 * <li>Concatenating the length in bytes of > 500 metadata entities (a
	 * metadata entity is an instance of any metadata item, such as a column
	 * name, table name, or function name) with the length of the <search
	 * condition> exceeds 8K bytes <br />
	 * In this condition a <query expression> has too many CHECK OPTIONS on
	 * derived tables. The result is an empty string.
	 * </ul>
	 */
	public static final String STATE_SEARCH_CONDITION_TOO_LONG_FOR_INFO_SCHEMA = "01009";

	/**
	 * ODBC 3:
	 * </p>
	 * In conditions below, the CHECK OPTION is represented as a null pointer.
	 * This condition is true if any of the following is met:
	 * <ul>
	 * <li>Adding a view definition with a top-level <query expression> that
	 * generates a CHECK OPTION exceeding 8K.</li>
	 * <li>Adding a view definition with a <query expression> that generates a
	 * CHECK OPTION exceeding 8K.</li>
	 * <li>Adding a view definition with a <query expression> that contains +
	 * 500 metadata entities (as defined in SQLSTATE 01009).</li>
	 * <li>Adding a view definition with a <query expression> that contains + 500
	 * contexts.</li>
	 * </ul>
	 */
	public static final String STATE_QUERY_EXPRESSION_TOO_LONG_FOR_INFO_SCHEMA = "0100A";

	public static final String STATE_INVALID_CONNECTION_STRING_ATTRIBUTE = "01S00";

	/**
	 * The <select list> contains a column that causes a data exception. This is
	 * an ODBC 2 warning code.
	 */
	public static final String STATE_ERROR_IN_ROW = "01S01";

	/**
	 * The value of an option was changed. This is an ODBC 2 warning code.
	 */
	public static final String STATE_OPTION_VALUE_CHANGED = "01S02";

	/**
	 * Before the result set was fetched, the application successfully executed
	 * a statement that returned a result set with a single rowset. The next
	 * rowset cannot be fetched. This is an ODBC 2 warning code.
	 */
	public static final String STATE_ATTEMPT_TO_FETCH_BEFORE_THE_RESULT_SET_RETURNED_THE_FIRST_ROWSET = "01S06";

	public static final String STATE_FRACTIONAL_TRUNCATION = "01S07";

	/**
	 * SQL_ERROR with return code -21. Same as ODBC 3 01S00
	 */
	public static final String STATE_ERROR_SAVING_FILE_DSN = "01S08";

	/**
	 * SQL_ERROR with return code -22. Same as ODBC 3 01S00
	 */
	public static final String STATE_INVALID_KEYWORD = "01S09";

	public static final String STATE_NO_DATA = "02000";
	public static final String STATE_DYNAMIC_SQL_ERROR = "07000";
	public static final String STATE_USING_CLAUSE_DOES_NOT_MATCH_PARAMETER_SPECS = "07001";
	public static final String STATE_COUNT_FIELD_INCORRECT_USING_CLAUSE_DOES_NOT_MATCH_TARGET_SPECS = "07002";
	public static final String STATE_CURSOR_SPECIFICATION_CANNOT_BE_EXECUTED = "07003";
	public static final String STATE_USING_CLAUSE_REQUIRED_FOR_DYNAMIC_PARAMETERS = "07004";
	public static final String STATE_PREPARED_STATEMENT_NOT_A_CURSOR_SPECIFICATION = "07005";
	public static final String STATE_RESTRICTED_DATA_TYPE_ATTRIBUTE_VIOLATION = "07006";
	public static final String STATE_USING_CLAUSE_REQUIRED_FOR_RESULT_FIELDS = "07007";
	public static final String STATE_INVALID_DESCRIPTOR_COUNT = "07008";

	/**
	 * The value specified for the argument DescriptornNmber was 0 and the
	 * Descriptor argument is greater than the number of DiagnosticCodeapplied
	 * to the SQLGetDiagField function. This error indicates an attempt to
	 * access a non existent header record. Note that there are no IRD header
	 * record code defined, but the ODBC driver manager will call the driver to
	 * request header information. The driver is responsible for handling these
	 * requests. This is an ODBC 2 warning code.
	 */
	public static final String STATE_INVALID_DESCRIPTOR_INDEX = "07009";

	/**
	 * Same as STATE_INVALID_DESCRIPTOR_INDEX.
	 */
	public static final String STATE_INVALID_USE_OF_DEFAULT_PARAMETER = "07S01";

	public static final String STATE_CONNECTION_EXCEPTION = "08000";

	/**
	 * It is impossible to create the Client in the specified node. Check that
	 * your network is operating correctly. There can also be a problem with the
	 * nickname file or the database. The driver is returned from the
	 * connection. The client was not created because there was no memory left
	 * on the node. If the diagnostics in the diagnostic area indicate that
	 * MC_ACCESS_DATA is wrong, then the host system cannot verify host/user
	 * combination that was specified from the WORKGROUP user's Client table.
	 * This is an ODBC 2 return code. Check occurrence connection! SQL_NO_DATA
	 * Function checking occurrence connection SQL_NO_DATA. An incorrect
	 * connection handle was passed.
	 */
	public static final String STATE_CLIENT_UNABLE_TO_ESTABLISH_CONNECTION = "08001";

	/**
	 * ODBC 3:
	 * <p>
	 * A connection with the specified connection name already exists.
	 */
	public static final String STATE_CONNECTION_NAME_IN_USE = "08002";

	/**
	 * ODBC 3:
	 * <p>
	 * The connection specified by its connection name is open (the client is
	 * running). SQL_ERROR. This warning indicates that the specified handle
	 * (hstmt) has a connection already open.
	 */
	public static final String STATE_CONNECTION_DOES_NOT_EXIST = "08003";

	/**
	 * An ODBC CONNECT, an ODBC REQUEST or an ABS USER call returned a failure.
	 */
	public static final String STATE_SERVER_REJECTED_THE_CONNECTION = "08004";

	public static final String STATE_CONNECTION_FAILURE = "08006";
	public static final String STATE_CONNECTION_FAILURE_DURING_TRANSACTION = "08007";
	/**
	 * The third character may be a letter, as in "08S01". The category is still the first two
	 * characters, so this code counts under CATEGORY_CONNECTION_EXCEPTION.
	 */
	public static final String STATE_COMMUNICATION_LINK_FAILURE = "08S01";

	public static final String STATE_FEATURE_NOT_SUPPORTED = "0A000";
	/**
	 * ODBC 3:
	 * <p>
	 * Informix supports multiple server transactions from a single client
	 * process. An effort has been made to map each transaction to a
	 * transaction. But when specifying multiple server transactions to a
	 * single client connection, this distinction between transactions is lost.
	 * A commit command only commits SQL requests associated with the current
	 * server transaction. If you try to use an API or ODBC call to execute on
	 * a different server transaction, SQLSTATE 0A001 ( multiple server
	 * transactions) is generated. To get the desired effect, use operating
	 * systems commands to make successive connections from the same client to
	 * the same host. The same user name must be specified so the connections
	 * get the same association.
	 */
	public static final String STATE_MULTIPLE_SERVER_TRANSACTIONS = "0A001";

	public static final String STATE_CARDINALITY_VIOLATION = "21000";

	/**
	 * ODBC 3:
	 * <p>
	 * This is an ODBC 2 warning code. The Informix pattern assigned to *pReturn
	 * for non-packed signed number is 08904570X0X00X# in interactive mode,
	 * where X is a reference to the kind of float, double and decimal. In
	 * packed numbers the 0s are changed to 9s. For signed non-packed negative
	 * numbers, add a negative minus (-) sign to *pRaturn. It takes four HEX
	 * digits to represent every valued non-packed number digit. HEX conversion
	 * tables can be provided, if necessary.
	 */
	public static final String STATE_INSERT_VALUE_LIST_DOES_NOT_MATCH_COLUMN_LIST = "21S01";

	/**
	 * A derived table does not have the same number of columns as the <derived
	 * column list>. This is an ODBC 2 warning code.
	 * <p>
	 * The number of parameters values was not equal to the number of input
	 * parameters required by the SELECT FROM TABLE (<function name and
	 * argument>) statement.
	 */
	public static final String STATE_DEGREE_OF_DERIVED_TABLE_DOES_NOT_MATCH_COLUMN_LIST = "21S02";

	public static final String STATE_DATA_EXCEPTION = "22000";

	/**
	 * ODBC 3:
	 * <p>
	 * The result set then leftmost digits of an intermediate decimal result
	 * exceed the maximum precision. This error occurs when an application
	 * binds a CHAR_C column to a smallint and is fetching rows from the
	 * columns. The display length of the columns were greater than 6 ( SMALLINT
	 * pattern is out of range). This is an ODBC 2 warning code.
	 * </p>
	 * The format string specified with the first two arguments is not right.
	 * The datetime value was not transferred.
	 */
	public static final String STATE_STRING_DATA_RIGHT_TRUNCATED = "22001";

	/**
	 * ODBC 3:
	 * <p>
	 * A dummy value was updated into the rows with SQLSetPos, and the column
	 * data wasn't updated.
	 */
	public static final String STATE_INDICATOR_VARIABLE_REQUIRED_BUT_NOT_SUPPLIED = "22002";
	public static final String STATE_NUMERIC_VALUE_OUT_OF_RANGE = "22003";
	/**
	 * The prepared statement references more than 5 parameters.
	 * <p>
	 * ODBC 3: The array passed as the value or <em>ValuePtr</em> argument contains an
	 * invalid element.
	 */
	public static final String STATE_ERROR_IN_ASSIGNMENT = "22005";

	/**
	 * An invalid sequence of characters was found in a datetime string.
	 */
	public static final String STATE_INVALID_DATE_TIME_FORMAT = "22007";

	/**
	 * The value of the interval qualifier is greater than the value specified
	 * in the input string.
	 */
	public static final String STATE_DATE_TIME_FIELD_OVERFLOW = "22008";

	/**
	 * This is an ODBC 2 warning code.
	 * <p>
	 * The time zone displacement was not between -12:59 and 13:00.
	 */
	public static final String STATE_INVALID_TIME_ZONE_DISPLACEMENT_VALUE = "22009";

	/**
	 * SQL_NO_DATA - substring operation failed.
	 */
	public static final String STATE_SUBSTRING_ERROR = "22011";

	public static final String STATE_DIVISION_BY_ZERO = "22012";

	/**
	 * The value of the interval qualifier was greater than the value in
	 * bytesExpected.
	 */
	public static final String STATE_INTERVAL_FIELD_OVERFLOW = "22015";

	public static final String STATE_INVALID_CHARACTER_VALUE_FOR_CAST_SPECIFICATION = "22018";
	public static final String STATE_INVALID_ESCAPE_CHARACTER = "22019";

	/**
	 * ODBC 3:
	 * <p>
	 * This return value is given for date, time, timestamp or interval
	 * DataType. The values for these items are SQL_TYPE_DATE(9),
	 * SQL_TYPE_TIME(10), SQL_TYPE_TIMESTAMP(11),
	 * SQL_INTERVAL_YEAR_TO_MONTH(107), SQL_INTERVAL_MONTH(101), etc.
	 * <p>
	 * <p>
	 * String to numeric conversion. Either the number of fraction digits in the
	 * character string is greater than the specified defect, or the external
	 * DECIMAL value does not coincide with the column definition for the
	 * USETYPE field. Some processing was done, and there is data in the output
	 * buffer.
	 * <p>
	 * The argument value in SQL_DATETIME_SUB field was in the range 50 through
	 * 99.
	 */
	public static final String STATE_CHARACTER_NOT_IN_REPERTOIRE = "22021";
	public static final String STATE_INDICATOR_OVERFLOW = "22022";

	/**
	 * An invalid precision or scale value was specified. The valid values
	 * range from -8 to + 8. The default is '-7'. SQL_ERROR ODBC 2 error.
	 * <p>
	 * ODBC 3: The value specified for the argument InfoType was
	 * SQL_ODBC_API_CONFORMANCE or it has a value greater than 10000
	 */
	public static final String STATE_INVALID_PARAMETER_VALUE = "22023";
	public static final String STATE_UNTERMINATED_C_STRING = "22024";

	/**
	 * An error occurred in the DataType length. Maybe a null byte was not
	 * specified. SQL_ERROR. An internal error occurred.
	 */
	public static final String STATE_INVALID_ESCAPE_SEQUENCE = "22025";
	public static final String STATE_STRING_DATA_LENGTH_MISMATCH = "22026";

	/**
	 * An error occurred while the server was trying to remove trailing NULLS
	 * from a SQLWCHAR string.
	 */
	public static final String STATE_TRIM_ERROR = "22027";

	public static final String STATE_INTEGRITY_CONSTRAINT_VIOLATION = "23000";
	public static final String STATE_INVALID_CURSOR_STATE = "24000";
	public static final String STATE_INVALID_TRANSACTION_STATE = "25000";

	/**
	 * Transaction state. The transaction ended due to other simultaneous
	 * transactions, and the current transaction was rolled back automatically.
	 */
	public static final String STATE_TRANSACTION_STATE = "25S01";

	/**
	 * <br>
	 * ODBC 3:
	 * <p>
	 * Xa_start() was issued for an unknown transaction branch. The transaction
	 * branch ID may have been misspelled , or the driver may have disconnected
	 * from the database before this error was detected. Xa_start() was issued.
	 * The transaction branch either does not exist or isM_COMMITTING.
	 */
	public static final String STATE_TRANSACTION_IS_STILL_ACTIVE = "25S02";

	/**
	 * ODBC 3:
	 * <p>
	 * The server cannot roll back work previously done. The client discards the
	 * previous work. The Client table is corrupted and cannot be recovered.
	 * <p>
	 * The transaction was rolled back.
	 */
	public static final String STATE_TRANSACTION_IS_ROLLED_BACK = "25S03";

	public static final String STATE_INVALID_SQL_STATEMENT_NAME = "26000";
	public static final String STATE_TRIGGERED_DATA_CHANGE_VIOLATION = "27000";

	/**
	 * ODBC 3:
	 * <p>
	 * An invelid login occurred. The specified user name and password they was
	 * not recognized; Reenter the password.
	 */
	public static final String STATE_INVALID_AUTHORIZATION_SPECIFICATION = "28000";
	public static final String STATE_DIRECT_SQL_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION = "2A000";
	public static final String STATE_DEPENDENT_PRIVILEGE_DESCRIPTORS_STILL_EXIST = "2B000";
	public static final String STATE_INVALID_CHARACTER_SET_NAME = "2C000";
	public static final String STATE_INVALID_TRANSACTION_TERMINATION = "2D000";
	public static final String STATE_INVALID_CONNECTION_NAME = "2E000";
	public static final String STATE_INVALID_SQL_DESCRIPTOR_NAME = "33000";
	public static final String STATE_INVALID_CURSOR_NAME = "34000";
	public static final String STATE_INVALID_CONDITION_NUMBER = "35000";
	public static final String STATE_DYNAMIC_SQL_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION = "37000";
	public static final String STATE_DUPLICATE_CURSOR_NAME = "3C000";
	public static final String STATE_INVALID_CATALOG_NAME = "3D000";
	public static final String STATE_INVALID_SCHEMA_NAME = "3F000";

	public static final String STATE_TRANSACTION_ROLLBACK = "40000";
	public static final String STATE_SERIALIZATION_FAILURE = "40001";
	public static final String STATE_STATEMENT_COMPLETION_UNKNOWN = "40003";
	public static final String STATE_SYNTAX_ERROR_OR_ACCESS_VIOLATION = "42000";
	public static final String STATE_BASE_TABLE_OR_VIEW_ALREADY_EXISTS = "42S01";
	public static final String STATE_BASE_TABLE_OR_VIEW_NOT_FOUND = "42S02";
	public static final String STATE_INDEX_ALREADY_EXISTS = "42S11";
	public static final String STATE_INDEX_NOT_FOUND = "42S12";
	public static final String STATE_COLUMN_ALREADY_EXISTS = "42S21";
	public static final String STATE_COLUMN_NOT_FOUND = "42S22";
	public static final String STATE_WITH_CHECK_OPTION_VIOLATION = "44000";

	/**
	 * No CATEGORY_ constant exists for these classes or for HY, HZ and IM. Pass the two-character
	 * prefix to isOfCategory as a literal instead.
	 */
	public static final String STATE_SYSTEM_ERRORS = "60000";
	public static final String STATE_RESOURCE_ERROR = "61000";
	public static final String STATE_MULTI_THREADED_SERVER_AND_DETACHED_PROCESS_ERRORS = "62000";
	public static final String STATE_ORACLE_XA_AND_TWO_TASK_INTERFACE_ERRORS = "63000";
	public static final String STATE_CONTROL_FILE_DATABASE_FILE_AND_REDO_FILE_ERRORS_ARCHIVAL_AND_MEDIA_RECOVERY_ERRORS = "64000";

	public static final String STATE_PLSQL_ERRORS = "65000";
	public static final String STATE_SQLNET_DRIVER_ERRORS = "66000";
	public static final String STATE_LICENSING_ERRORS = "67000";
	public static final String STATE_SQLCONNECT_ERRORS = "69000";
	public static final String STATE_SQL_EXECUTE_PHASE_ERRORS = "72000";

	// Note: SQLSTATEs 82100-82121 are client errors as well as server errors.

	/** Out of memory while reading tuple. */
	public static final String STATE_OUT_OF_MEMORY = "82100";
	public static final String STATE_INCONSISTENT_CURSOR_CACHE_UNIT_CURSOR_GLOBAL_CURSOR_MISMATCH = "82101";
	public static final String STATE_INCONSISTENT_CURSOR_CACHE_NO_GLOBAL_CURSOR_ENTRY = "82102";
	public static final String STATE_INCONSISTENT_CURSOR_CACHE_OUT_OF_RANGE_CURSOR_CACHE_REFERENCE = "82103";
	public static final String STATE_INCONSISTENT_HOST_CACHE_NO_CURSOR_CACHE_AVAILABLE = "82104";
	public static final String STATE_INCONSISTENT_CURSOR_CACHE_GLOBAL_CURSOR_NOT_FOUND = "82105";
	public static final String STATE_INCONSISTENT_CURSOR_CACHE_INVALID_ORACLE_CURSOR_NUMBER = "82106";
	public static final String STATE_PROGRAM_TOO_OLD_FOR_RUNTIME_LIBRARY = "82107";
	public static final String STATE_INVALID_DESCRIPTOR_PASSED_TO_RUNTIME_LIBRARY = "82108";
	public static final String STATE_CNCONSISTENT_HOST_CACHE_HOST_REFERENCE_IS_OUT_OF_RANGE = "82109";
	public static final String STATE_INCONSISTENT_HOST_CACHE_INVALID_HOST_CACHE_ENTRY_TYPE = "82110";
	public static final String STATE_HEAP_CONSISTENCY_ERROR = "82111";
	public static final String STATE_UNABLE_TO_OPEN_MESSAGE_FILE = "82112";
	public static final String STATE_CODE_GENERATION_INTERNAL_CONSISTENCY_FAILED = "82113";
	public static final String STATE_REENTRANT_CODE_GENERATOR_GAVE_INVALID_CONTEXT = "82114";
	public static final String STATE_INVALID_HSTDEF_ARGUMENT = "82115";
	public static final String STATE_FIRST_AND_SECOND_ARGUMENTS_TO_SQLRCN_BOTH_NULL = "82116";
	public static final String STATE_INVALID_OPEN_OR_PREPARE_FOR_THIS_CONNECTION = "82117";
	public static final String STATE_APPLICATION_CONTEXT_NOT_FOUND = "82118";
	public static final String STATE_CONNECT_ERROR_CANT_GET_ERROR_TEXT = "82119";
	public static final String STATE_PRECOMPILER_SQLLIB_VERSION_MISMATCH = "82120";
	public static final String STATE_FETCHED_NUMBER_OF_BYTES_IS_ODD = "82121";

	public static final String STATE_EXEC_TOOLS_INTERFACE_IS_NOT_AVAILABLE = "82122";

	public static final String STATE_DEBUG_EVENTS = "90000";
	public static final String STATE_CATCH_ALL = "99999";

	/**
	 * The one and only generic state used by ODBC1.0
	 */
	public static final String STATE_GENERAL_ERROR = "HY000";

	/**
	 * Error in memory allocation. The fBuffer *Ticket* parameter points to a
	 * 32-bit address that is not valid. SQL_ERROR. An internal error occurred.
	 * The driver couldn't allocate the needed memory.
	 * <p>
	 * The allocated space could not be deallocated because some descriptors
	 * that were allocated using it was still in sue.
	 */
	public static final String STATE_MEMORY_ALLOCATION_ERROR = "HY001";

	/**
	 * Invalid application buffer type. This error occurs when the server does
	 * not support the canonical data types.
	 */
	public static final String STATE_INVALID_APPLICATION_BUFFER_TYPE = "HY003";

	/**
	 * An unsupported data type was used in a parameter. The data type
	 * SQL_C_VARBYTE cannot be bound to ANSI character data. The parameter was
	 * not initialized. ODBC 2 error.
	 * <p>
	 * SQL_ERROR. An imvelid SQL data type was bound to a parameter.
	 * <p>
	 * The ordinal number passed into the SQLGetTypeInfo function was greater
	 * than 65535.
	 */
	public static final String STATE_INVALID_SQL_DATA_TYPE = "HY004";

	/**
	 * SQL_ERROR. Associated user data is allocated to this statement that needs
	 * to be freed in the SQLSetStmtAttr function called for DynamicStatement
	 * using the lParmAttribute
	 * <p>
	 * SQL_ATTR_MAX each time the SQL_ATTR_DYNAMIC_STATEMENT attribute is
	 * modified value.
	 * <p>
	 * SQL_ERROR. The asynchronous operation called by this function was
	 * cancelled in another thread. ODBC 2 error. SQL_ERROR. The Branching
	 * control option was disabled, and a called trigger procedure returned an
	 * exception.
	 */
	public static final String STATE_ASSOCIATED_STATEMENT_IS_NOT_PREPARED = "HY007";

	public static final String STATE_OPERATION_CANCELED = "HY008";

	/**
	 * The Bookmark pointer is NULL.
	 * <p>
	 * The value of a StrLen_or_Ind pointer was null and the nullable indicator
	 * bit passed with the value of ParameterType was zero.
	 * <p>
	 * A null pointer was received in an argument.
	 */
	public static final String STATE_INVALID_USE_OF_NULL_POINTER = "HY009";

	/**
	 * One of the following cases is true:
	 * <p>
	 * SQLCancel was called after SQLAllocHandle, SQLExecute, or
	 * SQLExecuteDirect was called. SQLCancel was called after SQLAllocHandle
	 * and SQLBindColumn were called, and before SQLExecute or SQLExecuteDirect
	 * was called. SQLCancel was called with StmtHandle after switching from
	 * asynchronous to synchronous execution mode and after SQLAllocHandle,
	 * SQLExecute, or SQLExecuteDirect was called on StmtHandle within the
	 * asynchronous execution mode.
	 * <p>
	 * SQLSetConnectAttr was not called successfully previous to this function.
	 * <p>
	 * SQLSetEnvAttr was not called previously. The ODBC 3 generic SQLSTATE
	 * code HY010.
	 */
	public static final String STATE_FUNCTION_SEQUENCE_ERROR = "HY010";

	public static final String STATE_ATTRIBUTE_CANNOT_BE_SET_NOW = "HY011";
	public static final String STATE_INVALID_TRANSACTION_OPERATION_CODE = "HY012";

	/**
	 * A memory management error caused the function to fail....
	 */
	public static final String STATE_MEMORY_MANAGEMENT_ERROR = "HY013";

	/**
	 * No more handles - either statement or connection- can be allocated by the
	 * driver manager. This can occur when an application attempts to allocate a
	 * number of handles greater than the limit set by the
	 * SQL_ACTIVE_CONNECTION or SQL_ACTIVE_STATEMENT values returned by
	 * SQLGetInfo.
	 */
	public static final String STATE_LIMIT_ON_THE_NUMBER_OF_HANDLES_EXCEEDED = "HY014";

	public static final String STATE_NO_CURSOR_NAME_AVAILABLE = "HY015";
	public static final String STATE_CANNOT_MODIFY_AN_IMPLEMENTATION_ROW_DESCRIPTOR = "HY016";
	public static final String STATE_INVALID_USE_OF_AN_AUTOMATICALLY_ALLOCATED_DESCRIPTOR_HANDLE = "HY017";

	/**
	 * This function cannot be cancelled. This error condition can result from a
	 * SQLCancel function call when the driver does not support cancelling by
	 * processing task, for example, when the driver does not manage connections
	 * to multiple data sources.
	 */
	public static final String STATE_SERVER_DECLINED_CANCEL_REQUEST = "HY018";

	/**
	 * SQLPutData was called before SQLExecute or SQLExecDirect was called. Same
	 * as HY010.
	 */
	public static final String STATE_NON_CHARACTER_AND_NON_BINARY_DATA_SENT_IN_PIECES = "HY019";

	/**
	 * An attempt to concatenate a null value was made. The function call to
	 * SQLGetData returned SQL_NULL_DATA because of an SQLBinding.
	 */
	public static final String STATE_ATTEMPT_TO_CONCATENATE_A_NULL_VALUE = "HY020";

	public static final String STATE_INCONSISTENT_DESCRIPTOR_INFORMATION = "HY021";
	public static final String STATE_INVALID_ATTRIBUTE_VALUE = "HY024";

	/**
	 * The specified string doesn't fit into the driver's buffer and the
	 * application didn't supply a length buffer.
	 */
	public static final String STATE_INVALID_STRING_OR_BUFFER_LENGTH = "HY090";
	public static final String STATE_INVALID_DESCRIPTOR_FIELD_IDENTIFIER = "HY091";
	public static final String STATE_INVALID_ATTRIBUTE_OPTION_IDENTIFIER = "HY092";
	public static final String STATE_INVALID_PARAMETER_NUMBER = "HY093";

	/**
	 * SQLGetFunctions was called with a value other than SQL_API_ODBC3_ALL_
	 * FUNCTIONS for the FunctionId parameter and the driver does not support
	 * ODBC 3.
	 */
	public static final String STATE_FUNCTION_TYPE_OUT_OF_RANGE = "HY095";

	public static final String STATE_INVALID_INFORMATION_TYPE = "HY096";
	public static final String STATE_COLUMN_TYPE_OUT_OF_RANGE = "HY097";
	public static final String STATE_SCOPE_TYPE_OUT_OF_RANGE = "HY098";
	public static final String STATE_NULLABLE_TYPE_OUT_OF_RANGE = "HY099";
	public static final String STATE_UNIQUENESS_OPTION_TYPE_OUT_OF_RANGE = "HY100";
	public static final String STATE_ACCURACY_OPTION_TYPE_OUT_OF_RANGE = "HY101";
	public static final String STATE_INVALID_RETRIEVAL_CODE = "HY103";
	public static final String STATE_INVALID_PRECISION_OR_SCALE_VALUE = "HY104";

	/**
	 * An invalid parameter type was specified. Should be either
	 * SQL_PARAM_INPUT, SQL_PARAM_OUTPUT, or SQL_PARAM_INPUT_OUTPUT.
	 */
	public static final String STATE_INVALID_PARAMETER_TYPE = "HY105";
	public static final String STATE_FETCH_TYPE_OUT_OF_RANGE = "HY106";

	/**
	 * Error in row. Within SQLFetch, the row status array contains a value of
	 * status SQL_ROW_ERROR.
	 */
	public static final String STATE_ROW_VALUE_OUT_OF_RANGE = "HY107";

	/**
	 * SQLSetPos was called with a value for the Operation parameter that is
	 * not currently supported. For example, some drivers might not support
	 * SQL_DELETE as a value of Operation.
	 */
	public static final String STATE_INVALID_CURSOR_POSITION = "HY109";

	public static final String STATE_INVALID_DRIVER_COMPLETION = "HY110";
	public static final String STATE_INVALID_BOOKMARK_VALUE = "HY111";

	/**
	 * ODBC 3:
	 * <p>
	 * keyword value is invalid, or valid but not supported.
	 */
	public static final String STATE_OPTIONAL_FEATURE_NOT_IMPLEMENTED = "HYC00";

	/**
	 * The timeout period expired before the data source returned the result set
	 * during SQLExecute or an SQLFetch was in progress.
	 * <p>
	 * The query timeout period expired before the data source returned the
	 * requested data. The query timeout period expired before COMPLETE_CODE_TIME
	 * was fully responded during SQLExecute.
	 */
	public static final String STATE_TIMEOUT_EXPIRED = "HYT00";

	/**
	 * An error occurred...See errmsg for details. SQL_ERROR. Error connecting
	 * to the sql server , the connection timeout period expired before the data
	 * source responded to the request during SQLConnect.
	 */
	public static final String STATE_CONNECTION_TIMEOUT_EXPIRED = "HYT01";
	public static final String STATE_REMOTE_DATABASE_ACCESS = "HZ000";

	/**
	 * Driver does not support some functionality allowed by the standard. Is
	 * no longer used.
	 */
	public static final String STATE_DRIVER_DOES_NOT_SUPPORT_THIS_FUNCTION = "IM001";

	/**
	 * SQL_DRIVER_PROMPT was specified, but no data source name was specified
	 * in the connect string.
	 */
	public static final String STATE_DATA_SOURCE_NAME_NOT_FOUND_AND_NO_DEFAULT_DRIVER_SPECIFIED = "IM002";

	/**
	 * The specified driver could not be located.
	 */
	public static final String STATE_SPECIFIED_DRIVER_COULD_NOT_BE_LOADED = "IM003";

	/**
	 * SQLAllocHandle on SQL_HANDLE_ENV failed (see other existing messages
	 * events)
	 */
	public static final String STATE_DRIVERS_SQLALLOCHANDLE_ON_SQL_HANDLE_ENV_FAILED = "IM004";

	/**
	 * SQLAllocHandle on SQL_HANDLE_DBC failed (see other existing messages
	 * events)
	 */
	public static final String STATE_DRIVERS_SQLALLOCHANDLE_ON_SQL_HANDLE_DBC_FAILED = "IM005";

	/**
	 * SQLSetConnectAttr failed (see other existing messages events)
	 */
	public static final String STATE_DRIVERS_SQLSETCONNECTATTR_FAILED = "IM006";

	/**
	 * A user or connection dialog attempted to prompt the user but failed
	 * because no window handle was available.
	 */
	public static final String STATE_NO_DATA_SOURCE_OR_DRIVER_SPECIFIED = "IM007";

	/**
	 * Dialog failed
	 */
	public static final String STATE_DIALOG_FAILED = "IM008";

	/**
	 * Translation DLL could not be loaded.
	 */
	public static final String STATE_UNABLE_TO_LOAD_TRANSLATION_DLL = "IM009";

	/**
	 * Data source name too long.
	 */
	public static final String STATE_DATA_SOURCE_NAME_TOO_LONG = "IM010";

	/**
	 * Driver name too long.
	 */
	public static final String STATE_DRIVER_NAME_TOO_LONG = "IM011";

	/**
	 * Driver keyword syntax error.
	 */
	public static final String STATE_DRIVER_KEYWORD_SYNTAX_ERROR = "IM012";

	/**
	 * Tracing stopped due to trace file error.
	 */
	public static final String STATE_TRACE_FILE_ERROR = "IM013";

	/**
	 * SQL_ERROR with return code -20. Data source name is invalid (fail to link
	 * to the data source).
	 */
	public static final String STATE_INVALID_NAME_OF_FILE_DSN = "IM014";
	public static final String STATE_CORRUPT_FILE_DATA_SOURCE = "IM015";

	// Private members
	private String state = null;
	/**
	 * This field is set once in the constructor. It is null when no description was found, which
	 * makes toString fall back to the bare code.
	 */
	private String description = null;

	// Properties file utilities

	private static ResourceBundle bundleClassCode = null;

	/**
	 * This bundle is shared by all instances and loaded lazily. It is read and written only inside
	 * the synchronized static getters, so the class lock guards every access.
	 */
	private static ResourceBundle bundleXOpen = null;

	/**
	 * Creates a new instance of SqlState.
	 * 
	 * @param sqlState the state
	 * @param standard the standard, i.e., X/Open or Sql99
	 */
	public SqlState(String sqlState, int standard) {
		// The description is resolved once, here, and toString reuses it rather than repeating the
		// per-state lookup. A null or unknown state leaves the description null instead of
		// failing. A missing X/Open bundle, however, makes this constructor throw
		// MissingResourceException.
		state = sqlState;
		description = getDescription(state, standard);
	}

	/**
	 * Creates a new instance of SqlState.
	 * 
	 * @param sqlEx the sql exception
	 * @param standard the standard, i.e., X/Open or Sql99
	 */
	public SqlState(SQLException sqlEx, int standard) {
		// sqlEx must not be null. getSQLState may return null, which produces an instance with a
		// null description whose toString returns null.
		this(sqlEx.getSQLState(), standard);
	}

	/**
	 * The bundle base name is built from this class's own package, so the properties files must
	 * sit beside SqlState under the same package path. For example, "SqlStateXOpen" becomes
	 * "com.milador.util.db.SqlStateXOpen", which getBundle resolves as
	 * com/milador/util/db/SqlStateXOpen.properties or a variant for the default locale. Moving the
	 * class to another package moves where the bundles are looked for, and a different default
	 * locale may pick a different variant.
	 */
	private static ResourceBundle getUtilBundle(String propertiesFile) {
		Class<?> cls = SqlState.class;
		String packageName = cls.getPackage().getName();
		String propertiesFileName = packageName + '.' + propertiesFile;
		return ResourceBundle.getBundle(propertiesFileName);
	}

	/**
	 * Retrieves the X-Open description for the given state.
	 * 
	 * @param sqlState the SQLSTATE
	 * @return the X-Open description of the provided SQLSTATE. If not found,
	 *         null will be returned.
	 */
	public static synchronized String getXOpenDescription(String sqlState) {
		// The bundle is loaded on first use only, under the class lock that the synchronized
		// modifier takes, so concurrent first calls load it once. If getBundle throws
		// MissingResourceException, it escapes this method because it sits outside the try. The
		// field then stays null, so the next call tries to load the bundle again.
		if (bundleXOpen == null) {
			bundleXOpen = getUtilBundle("SqlStateXOpen");
		}
		// Every lookup failure becomes null instead of an exception. A null key raises
		// NullPointerException, a key with no entry raises MissingResourceException and a
		// non-string value raises ClassCastException, and all of them are caught here. Callers
		// therefore cannot tell a missing entry from bad input.
		try {
			// Values are trimmed, so leading or trailing spaces in the properties file never reach
			// the description.
			return bundleXOpen.getString(sqlState).trim();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Retrieves the class code description for the given class code.
	 * 
	 * @param classCode the class code
	 * @return the class code description
	 */
	public static synchronized String getClassCodeDescription(String classCode) {
		// This uses the same lazy, lock-guarded load as the X/Open bundle. A missing
		// SqlStateClassCode bundle throws MissingResourceException out of this method, and so also
		// out of toString whenever a description exists.
		if (bundleClassCode == null) {
			bundleClassCode = getUtilBundle("SqlStateClassCode");
		}
		try {
			// Unlike the X/Open lookup, this value is returned untrimmed, so any spacing in the
			// properties file shows up in toString output.
			return bundleClassCode.getString(classCode);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Retrieves the Sql99 description for the given state.
	 * 
	 * @param sqlState the SQLSTATE
	 * @return the Sql99 description of the provided SQLSTATE
	 */
	public static synchronized String getSql99Description(String sqlState) {
		// TODO sql99 descriptions not currently implemented
		return null;
	}

	/**
	 * Retrieves the description for the given sql state, in the given standard
	 * 
	 * @param sqlState the SQLSTATE
	 * @param standard the standard to use, i.e., X/Open or Sql99
	 * @return the corresponding description
	 */
	public static String getDescription(String sqlState, int standard) {
		if (standard == DatabaseMetaData.sqlStateSQL99) {
			return getSql99Description(sqlState);
		} else {
			// assume X/Open: every other value, including 0 and negatives
			return getXOpenDescription(sqlState);
		}
	}

	/**
	 * Retrieves the category associated with the current SQLSTATE.
	 * 
	 * @return the category, i.e., the first two digits of the SQLSTATE
	 */
	public String getCategory() {
		// Nothing guards this call. A null state throws NullPointerException and a state shorter
		// than two characters throws StringIndexOutOfBoundsException. For example, "42S02" gives
		// "42". Use isOfCategory where the state may be null or short.
		return state.substring(0, 2);
	}

	/**
	 * Returns true if the current SQLSTATE is of the given category.
	 * 
	 * @param category the category
	 * @return true if the SQLSTATE is of the given category
	 */
	public boolean isOfCategory(String category) {
		// A null or short state answers false instead of reaching getCategory, which would throw.
		// A null category argument still throws NullPointerException once the state is long
		// enough.
		if ((state == null) || (state.length() < 2)) {
			return false;
		} else {
			// Case is ignored, so a category passed as "0a" matches a state that starts with "0A".
			return category.equalsIgnoreCase(getCategory());
		}
	}

	public String toString() {
		// The description is non-null only when the X/Open lookup found the state. A null state
		// never gets that far, because its lookup ends in the caught NullPointerException. So
		// getCategory below is reached with a non-null state.
		if (description != null) {
			// This lookup runs on every call. Only the bundle is cached, not the resulting text.
			String classDesc = getClassCodeDescription(getCategory());
			if (classDesc == null) {
				classDesc = getCategory();
			}
			// For example, with both entries present, "42S02" yields "<class text>, <state text>
			// (42S02)". When the class code has no entry, the raw category stands in for it, as in
			// "42, <state text> (42S02)".
			return classDesc + ", " + description + " (" + state + ")";
		} else {
			// Without a description only the code is returned, and that is null when the state
			// itself was null.
			return state;
		}
	}
}
