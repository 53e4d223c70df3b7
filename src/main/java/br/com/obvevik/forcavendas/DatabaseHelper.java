package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String BANCO_DADOS = "ForcaVendas";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade on existing installs.
     * Lowering it below the stored version calls onDowngrade, which by default throws, so the app
     * can't open its database.
     */
    private static int VERSAO = 29;

    public DatabaseHelper(Context context) {
        super(context, BANCO_DADOS, null, VERSAO);
    }

    /**
     * Runs only when the database file does not exist yet, so a schema change here reaches fresh
     * installs alone. Existing installs need the same change applied through the version bump.
     * SQLiteOpenHelper wraps this method in a transaction: if any statement throws, every table is
     * rolled back and creation is retried on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Tabelas de dados
        String sql = "CREATE TABLE CLIENTE(" +
                "    CD_CLIENTEMV     INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT CLIENTE_UN UNIQUE," +
                "    CD_EMPRESA       INTEGER      NOT NULL," +
                "    NM_CLIENTE       VARCHAR (60) NOT NULL," +
                "    NM_FANTASIA      VARCHAR (60)," +
                "    DS_LOGRADOURO    VARCHAR (60) NOT NULL," +
                "    DS_ENDERECOCOMP  VARCHAR (60) NOT NULL," +
                "    DS_BAIRRO        VARCHAR (60) NOT NULL," +
                "    NR_CEP           VARCHAR (9)  NOT NULL," +
                "    NR_TELEFONE      VARCHAR (12) NOT NULL," +
                "    NR_CELULAR       VARCHAR (12)," +
                "    FG_PESSOA        VARCHAR (1)  NOT NULL," +
                "    NR_CGCCPF        VARCHAR (14) NOT NULL," +
                "    FG_BLOQUEIO      VARCHAR (2)  NOT NULL," +
                "    VR_LIMITECREDITO NUMERIC      NOT NULL," +
                "    CD_VENDEDOR      INTEGER      NOT NULL," +
                "    CD_CLIENTE       INTEGER," +
                "    DH_CADASTRO      DATETIME     NOT NULL," +
                "    DH_ATUALIZACAO   DATETIME     NOT NULL,"+
                "    CD_CIDADE        INTEGER      NOT NULL," +
                "    CD_ESTADO        VARCHAR (2)  NOT NULL," +
                "    FG_REVENDA       VARCHAR (1)  NOT NULL," +
                "    NR_INSCRICAO     VARCHAR (20) NOT NULL," +
                "    DS_EMAIL         VARCHAR (50) DEFAULT ''," +
                "    CD_REGIAOVENDA   INTEGER                ," +
                "    TX_OBSERVACAO    VARCHAR (200) DEFAULT ''," +
                "    CONSTRAINT CLIENTE_UK UNIQUE (CD_EMPRESA, NR_CGCCPF, CD_VENDEDOR)" +
                " );";
        // CLIENTE_UK lets one NR_CGCCPF appear once per company and seller pair, so the same
        // document under another seller is a separate row, and a repeated triple fails the insert.
        // AUTOINCREMENT keeps CD_CLIENTEMV from ever reusing the id of a deleted row. CD_CLIENTE
        // may stay null, since the local key is CD_CLIENTEMV.
        db.execSQL(sql);
        // The VARCHAR lengths in these statements are not enforced by SQLite, so longer strings
        // are stored whole. Any length limit has to be checked before insert.
        sql = "CREATE TABLE EMPRESA(" +
                "    CD_EMPRESA                 INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY CONSTRAINT CLIENTE_UN UNIQUE," +
                "    NM_EMPRESA                 VARCHAR (40) NOT NULL," +
                "    NR_CGCCPF                  VARCHAR (14) NOT NULL," +
                "    NR_TELEFONE                VARCHAR (15) DEFAULT ''," +
                "    DS_ENDERECO                    VARCHAR (35) DEFAULT ''," +
                "    DS_BAIRRO                      VARCHAR (15) DEFAULT ''," +
                "    NR_CEP                         VARCHAR (9)  DEFAULT ''," +
                "    CD_CIDADE                      INTEGER      DEFAULT 5208707," +
                "    FG_VENDEDORALTERACLIENTE       VARCHAR (1)  DEFAULT 'S'," +
                "    FG_VENDEDORCADASTRACLIENTE     VARCHAR (1)  DEFAULT 'S',"+
                "    DS_VENDEDORALTERACAMPOSCLIENTE VARCHAR (1000) DEFAULT ''"+
            ");";
        // EMPRESA rows inserted without the S/N flags get 'S' from the defaults.
        db.execSQL(sql);

        sql = "CREATE TABLE VENDEDOR(" +
                "    CD_VENDEDOR      INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY CONSTRAINT CLIENTE_UN UNIQUE," +
                "    NM_VENDEDOR      VARCHAR (50) NOT NULL," +
                "    NR_CPF           VARCHAR (14) NOT NULL," +
                "    DS_SENHA         VARCHAR (25) NOT NULL," +
                "    DH_ULTIMOACESSO  DATETIME," +
                "    DS_EMAIL         VARCHAR (60) DEFAULT ''," +
                "    NR_TELEFONE      VARCHAR (15) DEFAULT ''," +
                "    NR_TELEFONE2     VARCHAR (15) DEFAULT ''," +
                "    NM_IMPRESSAO     VARCHAR (50) DEFAULT ''" +
            ");";
        db.execSQL(sql);

        sql = "CREATE TABLE VENDEDOREMPRESAS(" +
                "    CD_VENDEDOREMPRESAS    INTEGER     CONSTRAINT VENDEDOREMPRESAS_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT VENDEDOREMPRESAS_UN UNIQUE," +
                "    CD_VENDEDOR            INTEGER     NOT NULL," +
                "    CD_EMPRESA             INTEGER     NOT NULL," +
                "    PC_DESCONTO            NUMERIC     NOT NULL," +
                "    FG_ALTERAVRUNITARIO    VARCHAR (1) NOT NULL," +
                "    FG_DESCTOPRODUTO       VARCHAR (1) NOT NULL," +
                "    FG_BONIFICACAO         VARCHAR (1)," +
                "    FG_VAREJOATACADO       VARCHAR (1)," +
                "    DH_ATUALIZACAO         DATETIME," +
                "    DH_ATUALIZACAOUP       DATETIME" +
            ");";
        // No constraint stops two rows with the same CD_VENDEDOR and CD_EMPRESA, so lookups by
        // that pair can return more than one row.
        db.execSQL(sql);

        // CD_PRODUTOMV has no AUTOINCREMENT, so a null insert gets the highest current key plus
        // one. After the top row is deleted, that id can be handed out again. DS_FOTOBASE64 holds
        // whole images as text, so queries that select every column pull them in too.
        sql = "CREATE TABLE PRODUTO(" +
            "    CD_PRODUTOMV           INTEGER      CONSTRAINT PRODUTO_PK PRIMARY KEY CONSTRAINT PRODUTO_UN UNIQUE," +
            "    CD_PRODUTO             VARCHAR (15) NOT NULL,"+
            "    CD_PRODUTOFV           VARCHAR (15) NOT NULL,"+
            "    DS_PRODUTO             VARCHAR (120) NOT NULL," +
            "    DS_UNIDADE             VARCHAR (3)  NOT NULL," +
            "    QT_ESTOQUE             NUMERIC      NOT NULL,"+
            "    VR_VENDA               NUMERIC      NOT NULL,"+
            "    VR_VENDAATACADO        NUMERIC      NOT NULL,"+
            "    DH_ATUALIZACAO         DATETIME     NOT NULL," +
            "    CD_EMPRESA             INTEGER      NOT NULL,"+
            "    FG_PERMITEFRACAO       VARCHAR (1)  NOT NULL,"+
            "    FG_ATIVO               VARCHAR (1)  DEFAULT 'S'," +
            "    DS_FOTOBASE64          TEXT ,"+
            "    PC_MAXDESCTO           NUMERIC ,"+
            "    DT_PROMOCAOVAR         DATE ,"+
            "    DT_PROMOCAOVARFINAL    DATE ,"+
            "    DT_PROMOCAOATA         DATE ,"+
            "    DT_PROMOCAOATAFINAL    DATE ,"+
            "    VR_PROMVAREJO          NUMERIC ,"+
            "    VR_PROMATACADO         NUMERIC,"+
            "    DS_REFERENCIA          VARCHAR (40)"+
            ");";
        db.execSQL(sql);

        // The percentage and minimum columns are declared INTEGER. SQLite still keeps a value like
        // 2.5 as a real number, because it can't be converted to an integer without loss.
        sql = "CREATE TABLE CONDFAT(" +
            "    CD_CONDFATMV      INTEGER      CONSTRAINT CONDFAT_PK PRIMARY KEY CONSTRAINT CONDFAT_UN UNIQUE," +
            "    CD_CONDFATFV      INTEGER      NOT NULL,"+
            "    CD_CONDFAT        INTEGER      NOT NULL,"+
            "    DS_CONDFAT        VARCHAR (40) NOT NULL," +
            "    CD_EMPRESA        INTEGER      NOT NULL," +
            "    PC_ACRESCIMO      INTEGER      NOT NULL DEFAULT 0,"+
            "    PC_DESCONTO       INTEGER      NOT NULL DEFAULT 0,"+
            "    VR_MINIMOVENDA    INTEGER      NOT NULL DEFAULT 0,"+
            "    FG_PERMITEDESCTO  VARCHAR (1)  NOT NULL DEFAULT 'S',"+
            "    FG_AVISTA VARCHAR (1) DEFAULT 'S'" +
                ");";
        db.execSQL(sql);

        sql = "CREATE TABLE CTARECEBER(" +
            "    CD_CTARECEBERMV   INTEGER      CONSTRAINT CTARECEBER_PK PRIMARY KEY CONSTRAINT CTARECEBER_UN UNIQUE," +
            "    CD_CTARECEBERFV   INTEGER      NOT NULL,"+
            "    CD_CLIENTE        INTEGER      NOT NULL," +
            "    NR_CLIENTECGCCPF  VARCHAR (14) NOT NULL," +
            "    VR_PAGO           NUMERIC      NOT NULL," +
            "    VR_TITULO         NUMERIC      NOT NULL," +
            "    FG_SITUACAO       VARCHAR (1)  NOT NULL,"+
            "    DT_VENCIMENTO     DATETIME     NOT NULL,"+
            "    DT_EMISSAO        DATETIME     NOT NULL,"+
            "    NR_DESDOBRAMENTO  INTEGER      NOT NULL,"+
            "    NR_PARCELA        INTEGER      NOT NULL,"+
            "    NR_TITULO         INTEGER      NOT NULL,"+
            "    CD_EMPRESA        INTEGER      NOT NULL,"+
            "    CD_TIPODOCTO      VARCHAR (6)  NOT NULL"+
            ");";
        db.execSQL(sql);

        sql = "CREATE TABLE CIDADE("+
            "    CD_CIDADE         INTEGER      CONSTRAINT CTARECEBER_PK PRIMARY KEY CONSTRAINT CTARECEBER_UN UNIQUE,"+
            "    CD_ESTADO         VARCHAR (2)  NOT NULL," +
            "    NM_CIDADE         VARCHAR (30) NOT NULL" +
        ");";
        db.execSQL(sql);

        // Both client columns are nullable and nothing here requires either one, so a row may
        // reference no client at all. DATETIME and DATE get NUMERIC affinity: text dates are
        // stored as text unless they look like numbers.
        sql = "CREATE TABLE ORCA(" +
                "    NR_ORCAMENTOMV    INTEGER      CONSTRAINT ORCA_PK PRIMARY KEY CONSTRAINT ORCA_UN UNIQUE," +
                "    DH_EMISSAO        DATETIME     NOT NULL," +
                "    VR_TOTBRUTO       NUMERIC      NOT NULL," +
                "    VR_TOTDESCONTOS   NUMERIC      NOT NULL," +
                "    VR_TOTLIQUIDO     NUMERIC      NOT NULL," +
                "    FG_SITUACAO       VARCHAR (1)  NOT NULL,"+
                "    NR_CLIENTECGCCPF  VARCHAR (14)," +
                "    CD_CLIENTEMV      INTEGER,"+
                "    CD_CONDFAT        INTEGER      NOT NULL," +
                "    TXT_OBSERVACAO    TEXT         NOT NULL,"+
                "    CD_EMPRESA        INTEGER      NOT NULL,"+
                "    CD_VENDEDOR       INTEGER      NOT NULL,"+
                "    VR_LATITUDE       VARCHAR(20)  NOT NULL,"+
                "    VR_LONGITUDE      VARCHAR(20)  NOT NULL,"+
                "    VR_PRECISAO       INTEGER      NOT NULL,"+
                "    FG_VAREJOATACADO  VARCHAR(1),"+
                "    FG_FRETE          INTEGER      DEFAULT 0,"+
                "    DT_VALIDADE       DATE"+
            ");";
        // ORCAITEM rows point to ORCA through NR_ORCAMENTOMV with no foreign key. Deleting an ORCA
        // leaves its items behind unless they are removed with it.
        db.execSQL(sql);

        sql = "CREATE TABLE ORCAITEM(" +
            "    CD_ORCAITEMMV      INTEGER      CONSTRAINT ORCAITEM_PK PRIMARY KEY CONSTRAINT ORCAITEM_UN UNIQUE," +
            "    VR_UNITARIO        NUMERIC      NOT NULL," +
            "    VR_TOTBRUTO        NUMERIC      NOT NULL," +
            "    VR_TOTDESCONTOS    NUMERIC      NOT NULL," +
            "    VR_TOTLIQUIDO      NUMERIC      NOT NULL," +
            "    QT_VENDA           NUMERIC(15,3)NOT NULL,"+
            "    NR_ORCAMENTOMV     INTEGER      NOT NULL," +
            "    CD_PRODUTO         VARCHAR (15) NOT NULL," +
            "    CD_PRODUTOMV       INTEGER      NOT NULL," +
            "    VR_ORIGINALPRODUTO NUMERIC      NOT NULL," +
            "    QT_BONIFICACAO     NUMERIC(15,3)"+
                ");";
        // NUMERIC(15,3) only sets the affinity. Precision and scale are not enforced, so a
        // quantity like 1.23456 is stored unrounded.
        db.execSQL(sql);

        sql = "CREATE TABLE NOTA(" +
            "    NR_NOTAMV         INTEGER      CONSTRAINT NOTA_PK PRIMARY KEY CONSTRAINT NOTA_UN UNIQUE,"+
            "    NR_NOTA           INTEGER      NOT NULL," +
            "    CD_EMPRESA        INTEGER      NOT NULL," +
            "    DT_EMISSAO        DATETIME     NOT NULL," +
            "    VR_TOTBRUTO       NUMERIC      NOT NULL," +
            "    VR_TOTDESCONTOS   NUMERIC      NOT NULL," +
            "    NR_CLIENTECGCCPF  VARCHAR (14) NOT NULL," +
            "    CD_VENDEDOR       INTEGER      NOT NULL," +
            "    NR_DESDOBRAMENTO  INTEGER      NOT NULL,"+
            "    VR_TOTLIQUIDO     NUMERIC      NOT NULL"+
            ");";
        db.execSQL(sql);

        sql = "CREATE TABLE NOTAITEM(" +
                "    CD_NOTAITEMMV      INTEGER      CONSTRAINT NOTAITEM_PK PRIMARY KEY CONSTRAINT NOTAITEM_UN UNIQUE," +
                "    NR_NOTA            INTEGER      NOT NULL," +
                "    CD_EMPRESA         INTEGER      NOT NULL," +
                "    NR_DESDOBRAMENTO   NUMERIC      NOT NULL," +
                "    CD_PRODUTO         VARCHAR (15) NOT NULL," +
                "    DS_PRODUTO         VARCHAR (120) NOT NULL," +
                "    VR_ORIGINALPRODUTO NUMERIC      NOT NULL," +
                "    VR_UNITARIO        NUMERIC      NOT NULL," +
                "    QT_VENDIDA         NUMERIC      NOT NULL," +
                "    VR_TOTALBRUTO      NUMERIC      NOT NULL," +
                "    VR_DESCTONORMAL    NUMERIC      NOT NULL," +
                "    VR_TOTALLIQUIDO    NUMERIC      NOT NULL"+
            ");";
        // Items relate to NOTA only by the values they share, NR_NOTA, CD_EMPRESA and
        // NR_DESDOBRAMENTO. No constraint keeps them consistent.
        db.execSQL(sql);

        sql = "CREATE TABLE REGIAOVENDA ("+
                "        CD_REGIAOVENDAMV   INTEGER     CONSTRAINT REGIAOVENDA_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT REGIAOVENDA_UN UNIQUE,"+
                "        CD_REGIAOVENDA     INTEGER     NOT NULL,"+
                "        DS_REGIAOVENDA     VARCHAR(30) NOT NULL,"+
                "        PC_ACRESCIMO       NUMERIC     NOT NULL," +
                "        PC_DESCONTO        NUMERIC     NOT NULL,"+
                "        CD_EMPRESA         INTEGER     NOT NULL"+
            ");";
        db.execSQL(sql);

        sql = "CREATE TABLE OBSCLI (" +
                "        CD_OBSCLIMV        INTEGER         CONSTRAINT OBSCLI_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT OBSCLI_UN UNIQUE," +
                "        CD_EMPRESA         INTEGER         NOT NULL," +
                "        NR_CGCCPF          VARCHAR(14)     NOT NULL,"+
                "        CD_CLIENTE         INTEGER         NOT NULL,"+
                "        NR_SEQUENCIA       INTEGER         NOT NULL,"+
                "        DH_ATUALIZACAO     DATETIME        NOT NULL,"+
                "        TX_OBS             VARCHAR(800)"+
            ");";
        // OBSCLI allows several rows per client. Only NR_SEQUENCIA tells them apart, and it is not
        // declared unique.
        db.execSQL(sql);
        // Must stay after every CREATE TABLE, CIDADE included, because it receives the same db
        // inside the creation transaction.
        InsereCidades(db);
    }
}
