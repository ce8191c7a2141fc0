/*
 * Builds the desktop window that collects two GeoTIFF rasters with their text meta files and an
 * output path, checks each choice as it is made, and then hands the set to a background
 * GenerateL4SWIR worker. Each Select handler first empties its FileDetails slot and text field,
 * then fills them only if testDatasetFile or testMetaFile accepts the file, so a null file object
 * in a slot means that input is not chosen or was rejected. The Generate handler repeats those
 * null checks and rejects identical paths. It then uses GDAL to require the two rasters to share a
 * projection name and the L4 extent to sit inside the L3 extent, and only then starts the worker.
 * Started workers are kept in a shared list so that closing the window can ask them to cancel
 * before the process exits.
 */
package swir4l4;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

/**
 * All state lives in instance fields of this one frame. The FileDetails slots, the progress bar,
 * the buttons, the text fields and the worker list are later passed by reference to
 * GenerateL4SWIR, so the worker and the event handlers act on the same objects.
 */
public class  SWIR4L4JFrame extends javax.swing.JFrame {
   
  //Global Variables    
    // Files From Input Panel
    FileDetails L3DatasetFile;
    /**
     * L3 meta file, accepted only when its Sensor property contains "L3".
     */
    FileDetails L3MetaFile;
    
    
    /**
     * L4 raster, which testDatasetFile must accept with exactly three bands, against four for the
     * L3 raster.
     */
    FileDetails L4DatasetFile;
    /**
     * L4 meta file, accepted only when its Sensor property contains "L4".
     */
    FileDetails L4MetaFile;
    
    /**
     * Output GeoTIFF path. Its name is made to end in .tif and its folder is probed for write
     * access before it is accepted.
     */
    FileDetails L4SWIRDatasetFile;
    
    /**
     * Folder of the last file picked in any chooser, where the next chooser opens. It is null
     * until the first pick, and choosers then open in the process's current directory.
     */
    File WorkingDir;
    /**
     * Holds the latest chooser result. Every Select handler shares this field and overwrites it.
     */
    File InputFileObject;
        
    // For Progressbar
    Font fontSWIRButton = new Font("Ariel",Font.BOLD | Font.ITALIC, 12);
    /**
     * These fonts are applied in the constructor, after initComponents has created the progress
     * bar and the Generate button.
     */
    Font fontProgessBar = new Font("Ariel",Font.BOLD | Font.ITALIC, 10);
    
    //Icon Image
    java.awt.image.BufferedImage logoImage ;
        
    /**
     * Workers started by the Generate handler. The list is cleared at each new run and walked on
     * window close to cancel whatever it holds. The same list object is also handed to the worker.
     */
    ArrayList<SwingWorker> SwingWorkerArrayList;
   
    /**
     * When true, file, driver, extent and drive details are printed to standard output. It starts
     * false and this class has no setter for it.
     */
    boolean debug_flag = false;     
    
     /**
      * initComponents must run first, because every component field styled below is null until it
      * creates it. The five FileDetails slots are created before the window is shown, so no
      * handler can meet a null slot reference.
      */
     public  SWIR4L4JFrame() {
        //Initialise All Swing Componetns
        initComponents();

        //Create SwingWorker Arraylist
        SwingWorkerArrayList = new ArrayList();

        //Creating Required Objects 
        L3DatasetFile=new FileDetails();
        L3MetaFile=new FileDetails();
        L4DatasetFile=new FileDetails();
        L4MetaFile=new FileDetails();
        L4SWIRDatasetFile=new FileDetails();
        WorkingDir=null;
        InputFileObject=null;
        
        // Setting Parameters For Progress Panel
        ProgressBar.setFont(fontProgessBar);
        ProgressBar.setForeground(Color.BLUE);
        ProgressBar.setBackground(Color.WHITE);
        // With string painting on, the bar shows its percentage text in the smaller font set
        // above.
        ProgressBar.setStringPainted(true);
        
        //Setting Font for Generate SWIR band Button
        GenerateSWIR4L4Button.setFont(fontSWIRButton);
        GenerateSWIR4L4Button.setForeground(Color.BLUE);

        //Setting Editable of TextFields
        L3DatasetFileTextField.setEditable(false);
        // The path fields are read-only, so users cannot type a path. Only the Select handlers
        // write into them, and only after validation.
        L3MetaFileTextField.setEditable(false);
        L4DatasetFileTextField.setEditable(false);
        L4MetaFileTextField.setEditable(false);
        L4SWIRDatasetFileTextField.setEditable(false);
        
        
        //Generate Logo
        logoImage=new logo().generateLogo();
        // The image returned by generateLogo becomes the window icon.
        setIconImage(logoImage); // change icon of this icon application window
        
    }
    
 /**
     * Creation of Various Panels and their components
     */
    
    // Input Selection Panel Components
    private javax.swing.JPanel InputSelectionPanel;
    
    // L3 Dataset Components
    private javax.swing.JLabel L3DatasetLabel;
    private javax.swing.JButton L3DatasetButton;
    private javax.swing.JTextField L3DatasetFileTextField;

    // L3 MetaFile Components
    private javax.swing.JLabel L3MetaFileLabel;
    private javax.swing.JButton L3MetaFileButton;
    private javax.swing.JTextField L3MetaFileTextField;

    
    // L4 Dataset Components
    private javax.swing.JLabel L4DatasetLabel;
    private javax.swing.JButton L4DatasetButton;
    private javax.swing.JTextField L4DatasetFileTextField;

    // L4 MetaFile Components
    private javax.swing.JLabel L4MetaFileLabel;
    private javax.swing.JButton L4MetaFileButton;
    private javax.swing.JTextField L4MetaFileTextField;

    // Output Selection Panel Components
    private javax.swing.JPanel OutputSelectionPanel;
    private javax.swing.JButton SWIR4L4DatasetButton;
    private javax.swing.JTextField L4SWIRDatasetFileTextField;
    private javax.swing.JLabel OutputDatasetLabel;
    private javax.swing.JButton GenerateSWIR4L4Button;

    // Progress Panel Components
    private javax.swing.JPanel ProgresPanel;
    private javax.swing.JProgressBar ProgressBar;
    
    //URLLabel
    private javax.swing.JLabel url_NRSCLabel;
    private javax.swing.JButton HelpNDisclaimerButton;
    private javax.swing.JLabel url_BHUVANLabel;
    private javax.swing.JLabel VersionLabel;
    
    
      /**
       * Creates every component first, then sets texts, listeners and a GroupLayout for each
       * panel, and finally packs the frame. Each listener only forwards to a private handler, so
       * changes in behaviour belong in those handlers.
       */
      private void initComponents() {

        // All Swing Components Instatiation

        //InputFilesPanel
        InputSelectionPanel = new javax.swing.JPanel();
        
        
        // L3DatasetLabel external components
        L3DatasetLabel = new javax.swing.JLabel();
        L3DatasetButton = new javax.swing.JButton();
        L3DatasetFileTextField = new javax.swing.JTextField();
        
        
        // L3MetaFileLabel external components
        L3MetaFileLabel = new javax.swing.JLabel();
        L3MetaFileButton = new javax.swing.JButton();
        L3MetaFileTextField = new javax.swing.JTextField();
        
        
        // L4DatasetLabel external components
        L4DatasetLabel = new javax.swing.JLabel();
        L4DatasetButton = new javax.swing.JButton();
        L4DatasetFileTextField = new javax.swing.JTextField();
        
                
        // L4MetaFileLabel external components
        L4MetaFileLabel = new javax.swing.JLabel();
        L4MetaFileButton = new javax.swing.JButton();
        L4MetaFileTextField = new javax.swing.JTextField();
        
                
        // Output File Details Panel and external components
        OutputSelectionPanel = new javax.swing.JPanel();
        
        OutputDatasetLabel=new javax.swing.JLabel();
        L4SWIRDatasetFileTextField = new javax.swing.JTextField();
        SWIR4L4DatasetButton = new javax.swing.JButton();
        
        GenerateSWIR4L4Button=new javax.swing.JButton();

        // ProgressPanel and external components
        ProgresPanel = new javax.swing.JPanel();
        ProgressBar=new javax.swing.JProgressBar();
        
        
        //URL Labels
        url_NRSCLabel=new javax.swing.JLabel();
        HelpNDisclaimerButton=new javax.swing.JButton();
        url_BHUVANLabel=new javax.swing.JLabel();
        VersionLabel=new javax.swing.JLabel();
        

        
        
        // Closing the window runs the formWindowClosing listener first. After the listeners,
        // EXIT_ON_CLOSE ends the process, so workers receive their cancel request just before the
        // exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("SWIR Band Synthesys (For ResourceSat-2 L4 using L3)");
        setFont(new java.awt.Font("Agency FB", java.awt.Font.PLAIN, 10)); // NOI18N
        setName("SWIR4L4JFrame"); // NOI18N
        // The frame keeps the size that pack() computes from the layouts below.
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        

        
        
        // Input Files Panel creation        
        InputSelectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Input Selection", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11), new java.awt.Color(0, 102, 204)));
        
        //L3Dataset Selection components
        L3DatasetLabel.setText("L3 Dataset");
        // The horizontal layout below pins each path field at 237 pixels wide, so this maximum
        // size is not what sets the field's width.
        L3DatasetFileTextField.setMaximumSize(new java.awt.Dimension(6, 20));
        L3DatasetButton.setText("Select");
        L3DatasetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                L3DatasetButtonActionPerformed(evt);
            }
        });

        
        //L3MetaFile Selection components
        L3MetaFileLabel.setText("L3 MetaFile");
        L3MetaFileTextField.setMaximumSize(new java.awt.Dimension(6, 20));
        L3MetaFileButton.setText("Select");
        L3MetaFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                L3MetaFileButtonActionPerformed(evt);
            }
        });

        //L4Dataset Selection componentes
        L4DatasetLabel.setText("L4 Dataset");
        L4DatasetFileTextField.setMaximumSize(new java.awt.Dimension(6, 20));
        L4DatasetButton.setText("Select");
        L4DatasetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                L4DatasetButtonActionPerformed(evt);
            }
        });

        
        //L4MetaFile Selection components
        L4MetaFileLabel.setText("L4 MetaFile");
        L4MetaFileTextField.setMaximumSize(new java.awt.Dimension(6, 20));
        L4MetaFileButton.setText("Select");
        L4MetaFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                L4MetaFileButtonActionPerformed(evt);
            }
        });

        // The four rows share one parallel group. Each row is a label, a stretchable gap, a
        // 237-pixel field and a 93-pixel button, so fields and buttons line up in columns whatever
        // the label widths.
        javax.swing.GroupLayout InputSelectionPanelLayout = new javax.swing.GroupLayout(InputSelectionPanel);
        InputSelectionPanel.setLayout(InputSelectionPanelLayout);
        InputSelectionPanelLayout.setHorizontalGroup(
            InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                        .addComponent(L4MetaFileLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(L4MetaFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 237, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(L4MetaFileButton, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                        .addComponent(L3DatasetLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(L3DatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 237, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(L3DatasetButton, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                        .addComponent(L3MetaFileLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(L3MetaFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 237, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(L3MetaFileButton, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                        .addComponent(L4DatasetLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(L4DatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 237, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(L4DatasetButton, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The rows are stacked with baseline alignment. The content pane later fixes this whole
        // panel at 146 pixels tall.
        InputSelectionPanelLayout.setVerticalGroup(
            InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(InputSelectionPanelLayout.createSequentialGroup()
                .addGroup(InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(L3DatasetLabel)
                    .addComponent(L3DatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(L3DatasetButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(L3MetaFileLabel)
                    .addComponent(L3MetaFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(L3MetaFileButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(L4DatasetLabel)
                    .addComponent(L4DatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(L4DatasetButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(InputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(L4MetaFileLabel)
                    .addComponent(L4MetaFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(L4MetaFileButton))
                .addGap(250, 250, 250))
        );       
        // Gives screen readers an accessible name for the first row's label.
        L3DatasetLabel.getAccessibleContext().setAccessibleName("L3Dataset");

        
        
          // Output Files Panel creation        
        OutputSelectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Output Selection", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11), new java.awt.Color(0, 102, 204)));
        
        OutputDatasetLabel.setText("Output File");
        L4SWIRDatasetFileTextField.setMaximumSize(new java.awt.Dimension(6, 20));
        SWIR4L4DatasetButton.setText("Select");
        SWIR4L4DatasetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SWIR4L4DatasetButtonActionPerformed(evt);
            }
        });

        
        GenerateSWIR4L4Button.setText("Generate L4 SWIR");
        GenerateSWIR4L4Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                GenerateSWIR4L4ButtonActionPerformed(evt);
            }
        });

        // The output row mirrors the input rows with a 235-pixel field and a 93-pixel button. The
        // Generate button sits alone on a second row, indented 142 pixels.
        javax.swing.GroupLayout OutputSelectionPanelLayout = new javax.swing.GroupLayout(OutputSelectionPanel);
        OutputSelectionPanel.setLayout(OutputSelectionPanelLayout);
        OutputSelectionPanelLayout.setHorizontalGroup(
            OutputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(OutputSelectionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(OutputDatasetLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(L4SWIRDatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 235, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(SWIR4L4DatasetButton, javax.swing.GroupLayout.PREFERRED_SIZE, 93, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(OutputSelectionPanelLayout.createSequentialGroup()
                .addGap(142, 142, 142)
                .addComponent(GenerateSWIR4L4Button)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        OutputSelectionPanelLayout.setVerticalGroup(
            OutputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(OutputSelectionPanelLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(OutputSelectionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(OutputDatasetLabel)
                    .addComponent(L4SWIRDatasetFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(SWIR4L4DatasetButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(GenerateSWIR4L4Button)
                .addGap(0, 11, Short.MAX_VALUE))
        );


        // ProgresPanel Panel creation 
        ProgresPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Progress", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11), new java.awt.Color(0, 102, 204)));
        // The progress bar stretches across the panel width between container gaps, at its
        // preferred height.
        javax.swing.GroupLayout ProgresPanelLayout = new javax.swing.GroupLayout(ProgresPanel);
        ProgresPanel.setLayout(ProgresPanelLayout);
        ProgresPanelLayout.setHorizontalGroup(
            ProgresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, ProgresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );


        ProgresPanelLayout.setVerticalGroup(
            ProgresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ProgresPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        
        // URL Creation For NRSC 
        url_NRSCLabel.setText("www.nrsc.gov.in"); // NOI18N 
        // A click opens the label's own text as a web address; see url_NRSCLabelMouseClicked.
        url_NRSCLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                url_NRSCLabelMouseClicked(evt);
            }
        });
                
        
        // Creation of Help and disclaimer button
        HelpNDisclaimerButton.setText("Help & Disclaimer");
        HelpNDisclaimerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HelpNDisclaimerButtonActionPerformed(evt);
            }
        });

        // Creation URL for Bhuvan 
        url_BHUVANLabel.setText("bhuvan.nrsc.gov.in"); // NOI18N 
        // This handler ignores the label text and opens a fixed address.
        url_BHUVANLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                url_BHUVANLabelMouseClicked(evt);
            }
        });
  

            
         // Creation Of Version Label  
         VersionLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); 
         VersionLabel.setForeground(new java.awt.Color(0, 0, 255));
         VersionLabel.setText("This is Beta version for user evaluation and feedback");
        
        
         
         //Overall Layout handling
         javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
         // The content pane stacks the three titled panels at full width, then the links-and-help
         // row, then the version line. The input panel's height is fixed at 146 pixels.
         getContentPane().setLayout(layout);
         layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(InputSelectionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(OutputSelectionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(ProgresPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(54, 54, 54)
                                .addComponent(VersionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 307, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(80, 80, 80))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(url_NRSCLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(46, 46, 46)
                                .addComponent(HelpNDisclaimerButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(url_BHUVANLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(InputSelectionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 146, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(OutputSelectionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(ProgresPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(url_NRSCLabel)
                    .addComponent(HelpNDisclaimerButton)
                    .addComponent(url_BHUVANLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(VersionLabel)
                .addContainerGap(12, Short.MAX_VALUE))
        );
         
        // pack() must come after all layouts are set, because it sizes the frame from their
        // preferred sizes. With resizing disabled, that size is final.
        pack();
    }
      
    
    
     /**
     * Utility Functions
     */

    private void L3DatasetButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        // Clearing the slot and the field before the chooser opens means a cancelled or rejected
        // pick leaves this input empty instead of keeping the previous file. Generate then refuses
        // to run until a valid L3 raster is chosen again.
        L3DatasetFile.setFileObject(null);
        L3DatasetFileTextField.setText("");
        // Returns null on cancel; nothing below runs and the slot stays cleared.
        InputFileObject=getSelectedFileFromJFileChooserDialogue("L3 Dataset File", "tif");

        if(InputFileObject!=null)
        {
            // The path is stored before validation because testDatasetFile opens the file through
            // getAbsoluteFileName. If validation fails, testDatasetFile clears the slot itself.
            L3DatasetFile.setFileName(InputFileObject.getAbsolutePath());

            // The band count must be exactly four, so a five-band L3 file is rejected as well as a
            // three-band one.
            boolean status=testDatasetFile(L3DatasetFile,4); // 4 Bands Required for this Dataset File
            if(status==true)
            {
                // The path appears only after acceptance, so a filled field means its file passed
                // the checks.
                L3DatasetFileTextField.setText(L3DatasetFile.getAbsoluteFileName());
            }

        }
        
    }                                                   

    private void L3MetaFileButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                    
     // Same clear-then-validate order as the L3 raster handler, but with a txt filter.
     L3MetaFile.setFileObject(null);
     L3MetaFileTextField.setText("");
     InputFileObject=getSelectedFileFromJFileChooserDialogue("L3 Meta File", "txt");

    if(InputFileObject!=null)
    {
        L3MetaFile.setFileName(InputFileObject.getAbsolutePath());

        // Accepted only if the file's Sensor property contains "L3". Otherwise testMetaFile shows
        // the reason and clears the slot.
        boolean status=testMetaFile(L3MetaFile,"L3");
        if(status==true)
        {
            L3MetaFileTextField.setText(L3MetaFile.getAbsoluteFileName());
        }

    }
        
    }                                                   

    private void L4DatasetButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                    
     // Same steps as the L3 raster handler, except that the L4 raster must have exactly three
     // bands.
     L4DatasetFile.setFileObject(null);
     L4DatasetFileTextField.setText("");
     InputFileObject=getSelectedFileFromJFileChooserDialogue("L4 Dataset File", "tif");

    if(InputFileObject!=null)
    {
        L4DatasetFile.setFileName(InputFileObject.getAbsolutePath());

        boolean status=testDatasetFile(L4DatasetFile,3); // 3 Bands Required for this Dataset File
        if(status==true)
        {
            L4DatasetFileTextField.setText(L4DatasetFile.getAbsoluteFileName());
        }

    }
        
    }                                                   

    private void L4MetaFileButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                    
     // Same steps as the L3 meta handler, except that the Sensor property must contain "L4".
     L4MetaFile.setFileObject(null);
     L4MetaFileTextField.setText("");
     InputFileObject=getSelectedFileFromJFileChooserDialogue("L4 Meta File", "txt");

    if(InputFileObject!=null)
    {
        L4MetaFile.setFileName(InputFileObject.getAbsolutePath());

        boolean status=testMetaFile(L4MetaFile,"L4");
        if(status==true)
        {
            L4MetaFileTextField.setText(L4MetaFile.getAbsoluteFileName());
        }

    }
        
    }   
     
    
  
    
      /**
     * Various Utility functions to be used by GUI Interface Funtions
     */

    public void ClearAllTextFields()
    {
        // Empties all five path fields. The FileDetails slots are cleared separately by
        // SetAllFileObjectsToNULL, so resetting the form needs both calls.
        L3DatasetFileTextField.setText("");
        L3MetaFileTextField.setText("");
        L4DatasetFileTextField.setText("");
        L4MetaFileTextField.setText("");
        L4SWIRDatasetFileTextField.setText("");

    }

    /**
     * Clears the five FileDetails slots, so the Generate null checks fail until new files are
     * chosen. The text fields are left as they are.
     */
    public void SetAllFileObjectsToNULL()
    {
        L3DatasetFile.setFileObject(null);
        L3MetaFile.setFileObject(null);
        L4DatasetFile.setFileObject(null);
        L4MetaFile.setFileObject(null);
        L4SWIRDatasetFile.setFileObject(null);

    }

    /**
     * Opens a modal open-file dialog limited to one extension, starting in WorkingDir or in the
     * current directory. It returns the chosen file, or null when the user cancels or the dialog
     * reports an error. A successful pick also moves WorkingDir to that file's folder.
     */
    public File getSelectedFileFromJFileChooserDialogue(String title,String extension)
    {
        int returnVal; File SelectedFile = null;
        JFileChooser fc;

        if(WorkingDir!=null)
            fc= new JFileChooser(WorkingDir);
        else
            fc= new JFileChooser(".");

        fc.setDialogTitle("Select "+ title);

        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the all-files filter removed, the single extension filter is the only choice. Only
        // files with that extension are listed, while folders stay visible for navigation.
        fc.setAcceptAllFileFilterUsed(false);

        // The extension also serves as the filter's description. For example, "tif" shows the
        // label tif and matches names ending in .tif, ignoring case.
        fc.setFileFilter(new FileNameExtensionFilter(extension,
                extension));
        // Blocks until the dialog closes. Any result other than APPROVE_OPTION, ERROR_OPTION
        // included, leaves SelectedFile null.
        returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            SelectedFile = fc.getSelectedFile();
            if (debug_flag)
                System.out.println("Selected File : " + SelectedFile.getAbsolutePath());

            // Remember the directory for the next dialog
            File directory =  fc.getSelectedFile().getParentFile();

            // The folder is stored only if it exists, so a folder that has gone missing is not
            // remembered.
            if (directory.exists())
                WorkingDir = directory;

        }
        else if (returnVal == JFileChooser.CANCEL_OPTION) {
            // Do nothing

            SelectedFile = null;
        }

        return SelectedFile;

    }


    /**
     * Opens the raster read-only with GDAL. It is accepted only if the driver name contains
     * "GTiff", the band count equals requiredBands exactly, and band 1's type name contains
     * "Int16". The checks run in that order, and the first failure shows its own dialog, clears
     * the slot and returns false. The dataset is released in the finally block on every path.
     */
    public boolean testDatasetFile(FileDetails SourceFile, int requiredBands)
    {
      Dataset sourceDataset = null;
      try
      {
        
        // Registers GDAL's drivers before Open. Each GDAL-using method in this class makes this
        // call before it opens files.
        gdal.AllRegister();
        sourceDataset = gdal.Open(SourceFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);

        Driver sourceDriver = sourceDataset.GetDriver();
        if (debug_flag)
          System.out.println("Driver: " + sourceDriver.getShortName() + "/" + sourceDriver.getLongName());

        // The geotransform is read here only for the debug print; acceptance does not depend on
        // it.
        double[] sourceGeoTransform = new double[6];
        sourceDataset.GetGeoTransform(sourceGeoTransform);
        if (debug_flag)
          System.out.println("Pixel Size = (" + sourceGeoTransform[1] + "," + sourceGeoTransform[5] + ")");


        // This is a substring test on the driver's short name. Rasters that GDAL opens through
        // another driver, such as PNG, are refused here.
        if(sourceDriver.getShortName().contains("GTiff")==false)
        {
            String message = new String("File : " + SourceFile +" is not a valid GeoTiff File");
            JOptionPane.showMessageDialog(null,message,"Not GeoTiff File",JOptionPane.ERROR_MESSAGE);
            SourceFile.setFileObject(null);
            return false;
        }
        // The count must equal requiredBands exactly. With 4 required, a 3-band file and a 5-band
        // file are both refused, and the dialog reports the actual count.
        if(sourceDataset.GetRasterCount()!=requiredBands)
        {
            // Not Valid
            String message = new String("Selected File : "+SourceFile+ " is having : "+sourceDataset.GetRasterCount() + " Bands"+
                                                        "\n Required Bands = "  + requiredBands);
            JOptionPane.showMessageDialog(null,message,"Less No Bands in Source File",JOptionPane.ERROR_MESSAGE);
            SourceFile.setFileObject(null);
            return false;
        }
        // Only band 1's type is checked, by name substring. GDAL's names Int16 and UInt16 both
        // contain "Int16", so unsigned 16-bit rasters pass too, while types such as Byte or
        // Float32 are refused.
        if((gdal.GetDataTypeName(sourceDataset.GetRasterBand(1).GetRasterDataType())).contains("Int16")==false)
        {
            String message = new String("Tiff Files with Short DataType is only supported."+
                                                        "\nSelected File : " + SourceFile +
                                                        " DataType = " + gdal.GetDataTypeName(sourceDataset.GetRasterBand(1).GetRasterDataType()));
            JOptionPane.showMessageDialog(null,message,"Unsupported Data Type",JOptionPane.ERROR_MESSAGE);
            SourceFile.setFileObject(null);
            return false;
        }

      }
      catch(Exception e)
      {
        // A file that GDAL cannot open gives a null dataset and ends here.
        e.printStackTrace();
        String message = new String("File : " + SourceFile +" is not a valid GeoTiff File");
        JOptionPane.showMessageDialog(null,message,"Not GeoTiff File",JOptionPane.ERROR_MESSAGE);
        SourceFile.setFileObject(null);
        return false;
      }
      finally
      {
        // Runs on every return, including the false returns inside the try, so the native dataset
        // handle is freed. The null test covers a failed open.
        if (sourceDataset != null)
          sourceDataset.delete();
      }

      // Reached only when all three checks have passed.
      return true;
    }

    /**
     * Reads the meta file as a Java properties file and requires its Sensor value to contain
     * SensorName. A mismatch or an unreadable file shows an error, clears the file object and
     * returns false.
     */
    public boolean testMetaFile(FileDetails MetaFile, String SensorName)
    {

      try {
        // Reading Properties File
        // Create an empty property list
        Properties props = new Properties();
        // Create a stream to the file you want to load; it is closed even when load throws
        try (FileInputStream fis = new FileInputStream (MetaFile.getAbsoluteFileName())) {
          // Load the properties
          props.load (fis);
        }
        // Properties keys are case-sensitive, so a line written as sensor=L3 counts as a missing
        // key. A missing key and a non-matching value get separate messages.
        if(props.getProperty(new String("Sensor"))==null) {
            String message = new String("Meta File doesn,t contain Sensor Attribute : " + SensorName +
                                                        "\nSelected File : " + MetaFile.getAbsoluteFileName());
            JOptionPane.showMessageDialog(null,message,"Wrong META File Selection",JOptionPane.ERROR_MESSAGE);
            MetaFile.setFileObject(null);
            return false;
        }
        else if(props.getProperty(new String("Sensor")).contains(SensorName)==true)
          return true;
        else {
            // Reached when Sensor is present but does not contain the name. For example, Sensor=L4
            // fails when "L3" is required, while any value containing L3 passes.
            String message = new String("Meta File doesn,t belong to Sensor : " + SensorName +
                                                        "\nSelected File : " + MetaFile.getAbsoluteFileName());
            JOptionPane.showMessageDialog(null,message,"Wrong META File Selection",JOptionPane.ERROR_MESSAGE);
            MetaFile.setFileObject(null);
              return false;
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        if(debug_flag)
            System.out.println("MetaFile: Doesn't have Valid Sensor Details");
        String message = new String("Meta File can't be read" + "\nSelected File : " + MetaFile.getAbsoluteFileName());
        JOptionPane.showMessageDialog(null,message,"Wrong META File Selection",JOptionPane.ERROR_MESSAGE);
        MetaFile.setFileObject(null);
        return false;
      }

    }

    /**
     * Picks the output path, makes its name end in .tif, and accepts it only if the folder passes
     * a write probe and, when the file already exists, the user agrees to replace it. The final
     * block sets the field from the slot's state. The one exception is a No answer, which clears
     * both and returns early.
     */
    private void SWIR4L4DatasetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        L4SWIRDatasetFile.setFileObject(null);
        L4SWIRDatasetFileTextField.setText("");
        InputFileObject=getSelectedFileFromJFileChooserDialogue("Output L4 File", "tif");

        if(InputFileObject==null)
            L4SWIRDatasetFile.setFileObject(null);
        else if(InputFileObject!=null)
        {
            // Checking For .tif Extension of file. If Not tiff, add .Tif extension

            if(InputFileObject.getAbsolutePath().lastIndexOf(".")==-1)
            {
                // Adding .Tif to Name
                L4SWIRDatasetFile.setFileName(new String(InputFileObject.getAbsolutePath()+".tif"));
            }
            else
            {
                // The extension is taken from the last dot in the whole path, not just in the file
                // name. Examples: out.TIF is kept as is; out.img becomes out.img.tif; for
                // /data/v1.2/out the text after the dot is ".2/out", not ".tif", so the result is
                // /data/v1.2/out.tif. A path with no dot at all, as in /data/out, gets .tif added
                // above.
                String fileExtension=InputFileObject.getAbsolutePath().substring(InputFileObject.getAbsolutePath().lastIndexOf("."));
                if(fileExtension.equalsIgnoreCase(".tif"))
                {
                    // No Need to Add Extension
                    L4SWIRDatasetFile.setFileName(new String(InputFileObject.getAbsolutePath()));
                }
                else
                {
                    // Adding extension to Filename
                    L4SWIRDatasetFile.setFileName(new String(InputFileObject.getAbsolutePath()+".tif"));
                }
            }

            // The existence test uses the name with .tif added. Picking "out" while out.tif
            // already exists therefore still brings up the replace prompt.
            if (L4SWIRDatasetFile.getFileObject().exists()) { // If already file exists in filesystem

                    int dialogButton = JOptionPane.YES_NO_OPTION;
                    int dialogResult = JOptionPane.showConfirmDialog(this, (L4SWIRDatasetFile+ "  : File Already Exists.\nDo you want to replace it?"),
                                    "Confirm Save As", dialogButton);
                    // Closing the dialog returns CLOSED_OPTION and is handled like No.
                    if (dialogResult == JOptionPane.YES_OPTION) // If Yes, then use this file as output
                       {
                      // Replacing still requires a writable folder. If the probe fails, the slot
                      // and field are cleared, and the final block leaves the field empty.
                      if(checkWhetherOutputDirectoryIsSuitableForFileCreation()==false)
                      {
                          L4SWIRDatasetFile.setFileObject(null);
                          L4SWIRDatasetFileTextField.setText("");
                      }

                    } else { // If No Then Discard This File
                      // Answering No, or closing the dialog, discards the choice. Returning here
                      // skips the final block, and the field is already empty.
                      L4SWIRDatasetFile.setFileObject(null);
                       L4SWIRDatasetFileTextField.setText("");
                      return;

                    }
             }
            else if(L4SWIRDatasetFile.getFileObject().exists()==false && checkWhetherOutputDirectoryIsSuitableForFileCreation()==false)
            {
                // For a new file the folder probe alone decides; if it fails the choice is
                // dropped.
                L4SWIRDatasetFile.setFileObject(null);
                L4SWIRDatasetFileTextField.setText("");
            }

        }

    // Cancel, rejection and acceptance all end here, so the field shows a path only when the slot
    // holds a file object.
    if(L4SWIRDatasetFile.getFileObject()!=null)
        L4SWIRDatasetFileTextField.setText(L4SWIRDatasetFile.getAbsoluteFileName());
    else
        L4SWIRDatasetFileTextField.setText("");
    }
    
    /**
     * Checks that the output file's folder accepts new files by creating a probe file there,
     * writing three bytes and deleting it. On any IOException it shows an error and returns false.
     * L4SWIRDatasetFile must already hold a file object; its only caller sets one just before
     * calling.
     */
    public boolean checkWhetherOutputDirectoryIsSuitableForFileCreation()
    {
        File tempfileObject=new File(new String(L4SWIRDatasetFile.getFileObject().getParent()+File.separator+"D@W.txt"));
        // Registered before the file exists, so the probe is removed at JVM exit even if the write
        // below fails after creating it, or if the later delete does not succeed.
        tempfileObject.deleteOnExit();

        // Opening in rw mode creates the file. A read-only or missing folder makes this throw,
        // which is the failure this method checks for. try-with-resources closes the file before
        // the delete.
        try (RandomAccessFile tempfile = new RandomAccessFile(tempfileObject,"rw")) {
             tempfile.write(1); // some bytes into it
             tempfile.write(2); // some bytes into it
             tempfile.write(3); // some bytes into it
        } catch (IOException ex) {
                  JOptionPane.showMessageDialog(null, "Given Output Directory : "+ L4SWIRDatasetFile.getFileObject().getParent() + "\nis not Suitable for File Creation","Output Directory is not Suitable for File Creation",JOptionPane.ERROR_MESSAGE);
                  return false;
        }


        // Deletes the probe at once. The return value is not checked; deleteOnExit gives a second
        // chance.
        tempfileObject.delete();

      return true;
    }

    /**
     * Reads an image from a fixed local path and prints its pixels to standard output as packed
     * ARGB integers, one image row per line, separated by commas. Any failure, including a missing
     * file, only prints a stack trace.
     */
    public void dumpIConImageFile()
    {
        try {
            File file1 = new File("C:\\Users\\user\\Desktop\\nrsclogo.jpg");
            BufferedImage bimage = ImageIO.read(file1);

            if(debug_flag)
               System.out.println("logo width, height = "+ bimage.getWidth() + " , " + bimage.getHeight());

            // With scansize equal to the width, pixel (x, y) is at index y*width + x. For example,
            // with width 3 the second row covers indices 3 to 5.
            int []dataBuffInt = bimage.getRGB(0, 0, bimage.getWidth(), bimage.getHeight(), null, 0, bimage.getWidth());
            int j,k,l;

            for (int i = 0; i < bimage.getHeight(); i++) {
                // k is the row's first index and l is one past its last.
                k = i * bimage.getWidth();l = k + bimage.getWidth();
                for (j = k; j < l; j++) {
                    System.out.print(dataBuffInt[j]); System.out.print(", ");
                }
                System.out.println("");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }


    }

    /**
     * Resets the progress bar, then refuses to start unless all five slots are filled, the four
     * path pairs differ, and the two rasters share a projection name and a compatible extent. The
     * checks run in that order, and the first failure shows a dialog and returns. Only then is a
     * GenerateL4SWIR worker built, registered and started off the event thread.
     */
    private void GenerateSWIR4L4ButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Initialise ProgressBar
        ProgressBar.setMinimum(0);
        ProgressBar.setMaximum(100);
        ProgressBar.setValue(0);

        // Drops references to earlier workers without cancelling them. After a new run, a window
        // close cancels only the newest worker.
        SwingWorkerArrayList.clear(); // If Previous Instances were there

          // A slot is null whenever its last pick was cancelled or rejected, so these checks catch
          // both cases.
          if(L3DatasetFile.getFileObject()==null)
        {
            JOptionPane.showMessageDialog(null,"Properly Select input L3Dataset File","L3Dataset File is null",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(L3MetaFile.getFileObject()==null)
        {
            JOptionPane.showMessageDialog(null,"Properly Select input L3Meta File","L3Meta File is null",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(L4DatasetFile.getFileObject()==null)
        {
            JOptionPane.showMessageDialog(null,"Properly Select input L4Dataset File","L4Dataset File is null",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(L4MetaFile.getFileObject()==null)
        {
            JOptionPane.showMessageDialog(null,"Properly Select input L4Meta File","L4Meta File is null",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(L4SWIRDatasetFile.getFileObject()==null)
        {
            JOptionPane.showMessageDialog(null,"Properly Select output SWIR Dataset File","Output SWIR Dataset Filename is null",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Equality is decided by FileDetails.equals. The pairs checked are L3 and L4 raster, L3
        // and L4 meta, and each raster against the output.
        if(L3DatasetFile.equals(L4DatasetFile)==true)
        {
            String message = new String("L3 & L4 Dataset File names are same");
            message = message.concat("\n L3 Dataset Filename : " + L3DatasetFile.getAbsoluteFileName());
            message = message.concat("\n L4 Dataset Filename : " + L4DatasetFile.getAbsoluteFileName());

            JOptionPane.showMessageDialog(null,message,"L3 & L4 Dataset File names are same",JOptionPane.ERROR_MESSAGE);

            return;
        }
        if(L3MetaFile.equals(L4MetaFile)==true)
        {
            String message = new String("L3 & L4 Meta File names are same");
            message = message.concat("\n L3 Dataset Filename : " + L3MetaFile.getAbsoluteFileName());
            message = message.concat("\n L4 Dataset Filename : " + L4MetaFile.getAbsoluteFileName());

            JOptionPane.showMessageDialog(null,message,"L3 & L4 Meta File names are same",JOptionPane.ERROR_MESSAGE);

            return;
        }
        if(L3DatasetFile.equals(L4SWIRDatasetFile)==true)
        {
            String message = new String("L3 & output SWIR File names are same");
            message = message.concat("\n L3 Dataset Filename : " + L3DatasetFile.getAbsoluteFileName());
            message = message.concat("\n output SWIR Dataset Filename : " + L4SWIRDatasetFile.getAbsoluteFileName());

            JOptionPane.showMessageDialog(null,message,"L3 & output SWIR File names are same",JOptionPane.ERROR_MESSAGE);

            return;
        }
         if(L4DatasetFile.equals(L4SWIRDatasetFile)==true)
        {
            String message = new String("L4 & output SWIR File names are same");
            message = message.concat("\n L4 Dataset Filename : " + L4DatasetFile.getAbsoluteFileName());
            message = message.concat("\n output SWIR Dataset Filename : " + L4SWIRDatasetFile.getAbsoluteFileName());

            JOptionPane.showMessageDialog(null,message,"L4 & output SWIR File names are same",JOptionPane.ERROR_MESSAGE);

            return;
        }

        // GDAL opens both rasters again here; if either cannot be opened, that counts as a
        // mismatch.
        if(DoesDatasetsBelongsToSameProjection(L3DatasetFile,L4DatasetFile)==false)
        {
            String message = new String("L3 & L4 Dataset Projections are Differenet");
            message = message.concat("\n L3 Dataset Filename : " + L3DatasetFile.getAbsoluteFileName());
            message = message.concat("\n L4 Dataset Filename : " + L4DatasetFile.getAbsoluteFileName());

            JOptionPane.showMessageDialog(null,message,"L3 & L4 Dataset Map Projections are Different",JOptionPane.ERROR_MESSAGE);
            return;
        }

       // Runs after the projection test, because corner coordinates can only be compared within
       // one coordinate system.
       if(DoesDatasetsBelongsToSameArea(L3DatasetFile,L4DatasetFile)==false)
        {
           String message = new String("L3 & L4 Datasets Extents are not Matching");

           message = message + new String("\n L3 Dataset Filename : " + L3DatasetFile);
           message = message + new String("\n L4 DatasetFile Filename : " + L4DatasetFile);


           JOptionPane.showMessageDialog(null,message,"L4 Datasets Doesn't fall inside L3 Dataset",JOptionPane.ERROR_MESSAGE);
            return;
        }

         // The positions are fixed: 0 is the L3 raster, 1 the L3 meta, 2 the L4 raster, 3 the L4
         // meta. The worker receives the array as built, so reordering it changes which file the
         // worker finds at each position.
         FileDetails InputFiles[] = new FileDetails[4];
         InputFiles[0]= L3DatasetFile ; InputFiles[1]= L3MetaFile; InputFiles[2]=L4DatasetFile; InputFiles[3]=L4MetaFile;

         // The buttons and fields are passed as live references, giving the worker direct access
         // to the components shown in this window.
         Component ButtonsArray[] = {L3DatasetButton,L3MetaFileButton,L4DatasetButton,L4MetaFileButton,SWIR4L4DatasetButton,GenerateSWIR4L4Button};
         JTextField TextFieldsArray[] = {L3DatasetFileTextField,L3MetaFileTextField,L4DatasetFileTextField,L4MetaFileTextField,L4SWIRDatasetFileTextField};

         SwingWorker genl4swir = new GenerateL4SWIR(L4SWIRDatasetFile,
                                                    InputFiles,
                                                    ProgressBar,
                                                    ButtonsArray,
                                                    TextFieldsArray,
                                                    SwingWorkerArrayList
                                                    );

         // Added before execute, so a window close at any moment afterwards finds this worker to
         // cancel.
         SwingWorkerArrayList.add(genl4swir);
         // execute schedules doInBackground on a SwingWorker thread and returns at once, keeping
         // the window responsive.
         genl4swir.execute();




    }
    
    /**
     * Only the PROJECTION name taken from each file's WKT is compared. Datum, zone and projection
     * parameters are not part of the test, so two files with the same projection type but
     * different zones are treated as a match. A file that fails to open gives false.
     */
    public boolean DoesDatasetsBelongsToSameProjection(FileDetails L3FileDetailsObject,FileDetails L4FileDetailsObject)
    {

        gdal.AllRegister();

        Dataset L3Dataset = gdal.Open(L3FileDetailsObject.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        Dataset L4Dataset = gdal.Open(L4FileDetailsObject.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        // If either open fails, the method returns false and the GDAL error text goes to standard
        // error.
        if (L3Dataset==null || L4Dataset==null)
        {
            System.err.println(gdal.GetLastErrorMsg());
            return false;
        }

        // Each SpatialReference is built from its file's WKT projection string.
        SpatialReference L3SRS = new SpatialReference(L3Dataset.GetProjection());
        SpatialReference L4SRS = new SpatialReference(L4Dataset.GetProjection());

        // Both handles are freed once the WKT strings are read; the SpatialReference objects no
        // longer need the datasets.
        L3Dataset.delete();L4Dataset.delete();

        if (debug_flag)
            System.out.println(L3FileDetailsObject.getFileObject().getName() + " => Projection => " + L3SRS.GetAttrValue("PROJECTION"));
        if (debug_flag)
            System.out.println(L4FileDetailsObject.getFileObject().getName() + " => Projection => " + L4SRS.GetAttrValue("PROJECTION"));

        // A geographic system has no PROJECTION, so two geographic files match each other only.
        if (Objects.equals(L3SRS.GetAttrValue("PROJECTION"), L4SRS.GetAttrValue("PROJECTION")))
        {
           return true;
        }

        return false;

    }
    
    /**
     * Checks that the L4 raster's extent lies within the L3 raster's, letting L4 overhang each L3
     * edge by up to offset_pixels L4 pixels. Corners are computed in map coordinates from each
     * geotransform, with index 0 holding Y and index 1 holding X. If either open fails, the method
     * returns false.
     */
    public boolean DoesDatasetsBelongsToSameArea (FileDetails L3FileDetailsObject,FileDetails L4FileDetailsObject)
    {

        // Tolerance measured in L4 pixels. With an L4 pixel of 5.8 map units it becomes 23.2 units
        // at each edge.
        int offset_pixels=4;

        gdal.AllRegister();

        // Open L3 Dataset
        Dataset L3Dataset = gdal.Open(L3FileDetailsObject.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        if (L3Dataset==null)
        {
            if (debug_flag)
                System.out.println("GDALOpen failed - " + gdal.GetLastErrorNo());
            System.err.println(gdal.GetLastErrorMsg());
            return false;
        }

        Driver L3Driver = L3Dataset.GetDriver();
        if (debug_flag)
            System.out.println("Driver: " + L3Driver.getShortName() + "/" + L3Driver.getLongName());

        // Open L4 Dataset
        Dataset L4Dataset = gdal.Open(L4FileDetailsObject.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        if (L4Dataset==null)
        {
            if (debug_flag)
                System.out.println("GDALOpen failed - " + gdal.GetLastErrorNo());
            System.err.println(gdal.GetLastErrorMsg());
            // The L3 handle was opened successfully, so it is freed before returning.
            L3Dataset.delete();
            return false;
        }

        Driver L4Driver = L4Dataset.GetDriver();
         if (debug_flag)
            System.out.println("Driver: " + L4Driver.getShortName() + "/" + L4Driver.getLongName());

         // Only the L4 geotransform is read here, because the tolerance is measured in L4 pixels.
         double[] adfGeoTransform  = new double[6];
         L4Dataset.GetGeoTransform(adfGeoTransform);

        double[] ul_L3latlong=new double[2] ,ul_L4latlong=new double[2] ,lr_L3latlong=new double[2] ,lr_L4latlong=new double[2] ;
        double long_offset,lat_offset;

        // gt[1] is the pixel width and gt[5] the pixel height, which is negative for north-up
        // images. With gt[1]=5.8 and gt[5]=-5.8, long_offset is 23.2 and lat_offset is -23.2. That
        // sign is why the Y tests below add lat_offset at the top edge and subtract it at the
        // bottom.
        long_offset =offset_pixels * adfGeoTransform[1]  ;
        lat_offset =offset_pixels * adfGeoTransform[5]  ;

         if (debug_flag) System.out.println("Longitude Offset = " + long_offset);
         if (debug_flag) System.out.println("Latitude Offset = " + lat_offset);

         // Finding Corner Lat Longs

        // Upper Left Corner
        ul_L3latlong = GetCornerWithGDALDataset(L3Dataset, 0.0d, 0.0d);
        // Pixel (0,0) is the outer corner of the first pixel, so this gives each raster's origin
        // (gt[0], gt[3]).
        ul_L4latlong = GetCornerWithGDALDataset(L4Dataset, 0.0d, 0.0d);

        if (debug_flag) System.out.println("Upper Left Corner LatLongs L3FileDetailsObject: " + Arrays.toString(ul_L3latlong));
        if (debug_flag) System.out.println("Upper Left Corner LatLongs L4FileDetailsObject: " + Arrays.toString(ul_L4latlong));

        // Lower Right Corner
        lr_L3latlong = GetCornerWithGDALDataset(L3Dataset,L3Dataset.GetRasterXSize(),L3Dataset.GetRasterYSize());
        // Pixel (width, height) is the outer corner of the last pixel, one past its index, so the
        // full extent is covered.
        lr_L4latlong = GetCornerWithGDALDataset(L4Dataset,L4Dataset.GetRasterXSize(),L4Dataset.GetRasterYSize());
        // All corners are read, so both datasets are released before the checks.
        L3Dataset.delete();L4Dataset.delete();

        if (debug_flag) System.out.println("Lower Right Corner LatLongs L3FileDetailsObject: " + Arrays.toString(lr_L3latlong));
        // X example with long_offset 23.2: an L3 left edge of 500000 and an L4 left edge of 499980
        // fail the first test, but 499980 + 23.2 = 500003.2 passes the second. At 499970 the sum
        // is 499993.2, which falls short, and false is returned. The Y tests mirror this, with
        // lat_offset negative for north-up data.
        if (debug_flag) System.out.println("Lower Right Corner LatLongs L4FileDetailsObject: " + Arrays.toString(lr_L4latlong));

        // Upper Left X: L4 must not start left of L3, allowing the offset

        if(ul_L4latlong[1]>=ul_L3latlong[1])
        {
            // Do Nothing
        }
        else if(ul_L4latlong[1]+long_offset>=ul_L3latlong[1])
        {
            // Do Nothing
        }
        else
            return false;


       // Upper Left Y: L4 must not start above L3, allowing the offset

       if(ul_L4latlong[0]<=ul_L3latlong[0])
       {
            // Do Nothing
       }
       else if(ul_L4latlong[0]+lat_offset<=ul_L3latlong[0])
       {
           // Do Nothing
       }
       else
           return false;

       // Lower Right X: L4 must not end right of L3, allowing the offset

        if(lr_L4latlong[1]<=lr_L3latlong[1])
        {
            // Do Nothing
        }
        else if(lr_L4latlong[1]-long_offset<=lr_L3latlong[1])
        {
            // Do Nothing
        }
        else
            return false;


       // Lower Right Y: L4 must not end below L3, allowing the offset
        if(lr_L4latlong[0]>=lr_L3latlong[0])
        {
            // Do Nothing
        }
        else if(lr_L4latlong[0]-lat_offset>=lr_L3latlong[0])
        {
            // Do Nothing
        }
        else
            return false;

        // Reached only when all four edges passed, either outright or within the tolerance.
        return true;
    }
    
    /**
     * Applies the affine geotransform to pixel/line position (x, y): X = gt[0] + gt[1]*x + gt[2]*y
     * and Y = gt[3] + gt[4]*x + gt[5]*y, returned as {Y, X}. Example: gt = {500000, 5.8, 0,
     * 2000000, 0, -5.8} with (100, 200) gives X = 500580 and Y = 1998840.
     */
    static double[] GetCornerWithGDALDataset(Dataset hDataset, double x, double y) {

        double[] latlong = new double[2];
        double[] adfGeoTransform = new double[6];
        hDataset.GetGeoTransform(adfGeoTransform);

        latlong[1] = adfGeoTransform[0] + adfGeoTransform[1] * x + adfGeoTransform[2] * y;
        latlong[0] = adfGeoTransform[3] + adfGeoTransform[4] * x + adfGeoTransform[5] * y;
        return latlong;

    }

    /**
     * Adds a margin to the byte count and finds the filesystem root whose name occurs in the
     * output path. It then compares the total with that root's usable space. It returns false with
     * an error dialog when no root matches or the space is too small.
     */
    public boolean checkAvailabilityOfFreeDiskSpaceToCreateOutputFile(long requiredDiskSpace)
    {
        // Used only to turn byte counts into whole megabytes for messages. Integer division
        // truncates, so 130,000,000 bytes shows as 123 MB.
        int MegaBytes=1024*1024;
        int MatchedDriveIndex=-1;

       // The maximum JVM heap in bytes, set by -Xmx or the JVM default.
       long MaxMemory=Runtime.getRuntime().maxMemory();

       // If the heap can hold the data plus 30,000,000 bytes, that margin is added; otherwise the
       // request is doubled first. Example: 100,000,000 bytes becomes 130,000,000 with a 4 GB heap
       // and 230,000,000 with a 64,000,000-byte heap.
       if(MaxMemory>=(requiredDiskSpace+30*1000*1000))
           requiredDiskSpace=requiredDiskSpace + 30*1000*1000;
       else
           requiredDiskSpace=2*requiredDiskSpace + 30*1000*1000;

       // Getting Information about All the drives
       ArrayList<DriveDetails> AllDrivesArrayList=getAllDrivesDetails();

       if (debug_flag)
           System.out.println("AllDrivesArrayList length = "+AllDrivesArrayList.size());

        for(int i=0 ; i<AllDrivesArrayList.size() ; i++)
        {
            if (debug_flag)
                System.out.println("NCC File = "+L4SWIRDatasetFile+"\t Drive Name = "+AllDrivesArrayList.get(i).getName());
           // This is a substring match on the full path, and the loop does not stop, so the last
           // matching root wins. Where the only root is "/", every absolute path matches it.
           if(L4SWIRDatasetFile.getAbsoluteFileName().contains(AllDrivesArrayList.get(i).getName()))
            MatchedDriveIndex=i;
        }

        if(MatchedDriveIndex!=-1)
        {
          if(debug_flag)
          {
            System.out.println("Matched Drive Index = "+MatchedDriveIndex+
                               "\tName = "+AllDrivesArrayList.get(MatchedDriveIndex).getName()+
                               "\t Reuired Free Disk Space for creating output NCC File = "+requiredDiskSpace/MegaBytes +" MB"+
                               "\t Available Free Disk Space in Drive : "+AllDrivesArrayList.get(MatchedDriveIndex).getName()+" = "+AllDrivesArrayList.get(MatchedDriveIndex).getUsableSpace()/MegaBytes+" MB");
          }
            // Compared against usable space, which takes account of the filesystem's reservations
            // and can be lower than free space.
            if(requiredDiskSpace > AllDrivesArrayList.get(MatchedDriveIndex).getUsableSpace() )
            {
              // Return false after putting error Message
              String message = new String("Logical Drive(Partition) corresponding to output file : "+L4SWIRDatasetFile +
                                                          "\ndoesn't have enough space to create output NCC File");
              message = message + "\nRequired Free Disk Space = " +requiredDiskSpace/MegaBytes+ " MB";

              JOptionPane.showMessageDialog(null,message,"Drive(Partition) has not enough Free Disk Space",JOptionPane.ERROR_MESSAGE);
              return false;
            }
        }
        else
        {
             if(debug_flag)
                 System.out.println("No Drive Matched");

             // With no matching root the method fails rather than skipping the check.
             String message = new String("No Drive Matches with output L4SWIRDatasetFile Path : "+L4SWIRDatasetFile);
             JOptionPane.showMessageDialog(null,message,"No Drive Matched",JOptionPane.ERROR_MESSAGE);
             return false;

        }

        return true;

    }

    
    /**
     * Builds one DriveDetails per filesystem root from File.listRoots. Each entry gets the root's
     * name (its toString, such as C:\ or /), display name, drive and floppy flags, read and write
     * access, and three space figures. An empty roots array gives an empty list.
     */
    public ArrayList<DriveDetails> getAllDrivesDetails()
    {
        ArrayList<DriveDetails> DrivesArrayList=new ArrayList<DriveDetails>();
        FileSystemView fsv = FileSystemView.getFileSystemView();

        File [] f = File.listRoots();
        // The array only mirrors the list; each entry is added to the list as soon as it is
        // filled.
        DriveDetails [] driveDetails = new DriveDetails[f.length];

        for ( int i=0;i<f.length;i++) {

            driveDetails[i] = new DriveDetails();
            driveDetails[i].setName(f[i].toString());
            // setType receives the shell's display name for the root, not a filesystem type.
            driveDetails[i].setType(fsv.getSystemDisplayName (f[i]));
            driveDetails[i].setDrive(fsv.isDrive (f[i]));
            driveDetails[i].setFloppy(fsv.isFloppyDrive (f[i]));
            driveDetails[i].setReadable(f[i].canRead());
            driveDetails[i].setWritable(f[i].canWrite());
            driveDetails[i].setTotalSpace(f[i].getTotalSpace());
            driveDetails[i].setFreeSpace(f[i].getFreeSpace());
            driveDetails[i].setUsableSpace(f[i].getUsableSpace());

            // Add To List
            DrivesArrayList.add(driveDetails[i]);

            if(debug_flag)
            {
                System.out.println ("Drive: " + f[i]);
                System.out.println ("Display name: " + fsv.getSystemDisplayName (f[i]));
                System.out.println ("Is drive: " + fsv.isDrive (f[i]));
                System.out.println ("Is floppy: " + fsv.isFloppyDrive (f[i]));
                System.out.println ("Readable: " + f[i].canRead ());
                System.out.println ("Writable: " + f[i].canWrite ());
                System.out.println ("Total space: " + f[i].getTotalSpace ());
                System.out.println ("Usable space: " + f[i].getUsableSpace ());
                System.out.println ("Free space: " + f[i].getFreeSpace());
            }
        }

        return DrivesArrayList;
    }
    
    

    private void url_NRSCLabelMouseClicked(java.awt.event.MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://" + url_NRSCLabel.getText()));
        } catch (Exception e) {
        }
    }

    /**
     * Shows the help text in a scrollable, word-wrapped, read-only area inside a modal information
     * dialog.
     */
    private void HelpNDisclaimerButtonActionPerformed(java.awt.event.ActionEvent evt) {
      final JPanel helpPanel=new JPanel();
      helpPanel.setSize(512,512);
      helpPanel.setBounds(0,0,512,512);

      final JTextArea textArea = new JTextArea();
      textArea.setEditable(false);

      textArea.setColumns(50);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);

      final JScrollPane areaScrollPane = new JScrollPane(textArea);
      areaScrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The visible text area is 500 by 200 pixels with a permanent vertical scroll bar; longer
		// text scrolls.
		areaScrollPane.setPreferredSize(new Dimension(500, 200));

		// FlowLayout lets the scroll pane keep its preferred size inside the panel.
		helpPanel.setLayout(new FlowLayout());
		helpPanel.add(areaScrollPane);

      String message = new String("Help"+
"\nThis utility is for creating synthesised SWIR band at L4Mx spatial resolution  as an output product using Resourcesat-2 L4 and L3 sensor data sets. \n\n"+
              "Hardware and software requirements\n"+
              "Computer System with minimum 4 GB RAM and any Operating System with preinstalled JavaRuntime Environment (JRE)"+
              "Build 1.8.0_65 or higher.  \n"+
              "Installed GDAL libraries (Version 2.0 or higher) \n\n"+
              "Update Environment Variable Settings\n"+
              "Add Java installation directory at the end of \u2018path\u2019 variable inside Environment Variable Settings of your system.\n"+
              "Add GDAL Home directory, GDAL data and GDAL Plug-ins directory in path. \n\n"+
              "Invoking SWIR band synthesis Program\n"+
              "Run swir4l4.bat batch file to execute the JAR file in windows system\n\n"+
              "(Or)\nType the following command in the command / terminal window of your operating system.\n" +
              	"java -Xms4096m \u2013jar swir4L4.jar\t\n"+
		"\t\n(Give full path of java command & full path of SWIR4L4.jar incase if above command doesn\u2019t work)\n\n"+
              "If your system is having more memory try allocating more memory to JVM using \u2013Xmx option in command mode. "+
              "(Example: To allocate 8GB of memory: java \u2013Xmx8192m \u2013jar SWIR4L4.jar)\n\n"+
              "Download JRE and GDAL Libraries\n"+
              "Java SE can be downloaded and installed from Oracle website (www.oracle.com).\n"+
              "GDAL libraries can be downloaded and installed from GDAL website (www.gisinternals.com).\n\n"+

              "Input and Output requirement:\n"+
              "L4 and L3 sensors Input files should be Layer stacked (B234,B2345 respectively) in GeoTiff format along with their metafiles.  Out file format will always be in GeoTiff file with same projection parameter as that of input. "+
              "Input files and will contain Green, Red, InfraRed, SWIR bands as reflectance values in float data type. "+

              "The input L4 and L3 file should be co registered with sub pixel accuracy for better synthesis results.\n\n"+
              "Select appropriate L3, L4 image and meta files, before proceeding to synthesis.  This software utility may also work with any other sensor data provided they meet the above requirement. "+
              "However its functionality is tested only with Resourcesat-2 L3 and L4Mx  data sets.\n\n"+


              "Disclaimer\n"+
              "1.\tThis software product is provided by NRSC \"as is\" and conveys no license or title under any patent, copyright, or mask work right to the product. NRSC reserves the right to make changes in the software without notification. "+
              "NRSC also make no representation or warranty that such application will be suitable for the specified use without further testing or modification. "+
              "There are inherent dangers in the use of any software, and you are solely responsible for determining whether this software product is compatible with your computer and other software installed on your computer. "+
              "You are also solely responsible for the protection of your system and backup of your data, and NRSC will not be liable for any damages you may suffer in connection with using, modifying, or distributing this software.\n"+

              "2.\tThis software utility is one of the modules implemented based upon the standard algorithms available in the literature. "+
              "Apart from this, many other techniques are also available in the literature. "+
              "User on its sole discretion may adopt this utility for creating synthesised SWIR band.\n"+

              "3.\tThis software generates synthesised SWIR band at spatial resolution of L4 from L3, which is not a replacement of originally acquired Multi-spectral image acquired at that spatial resolution. \n\n"+

              "\nAbout\nThis software utility is developed for user to synthesise SWIR band @ L4 spatial resolution using L3 SWIR band data of Resourcesat-2 at their end. Following are the relevant information regarding this:\n\n"+
              "1.\tIt is written in JAVA and require any GDAL  library (Version 2.0 or higher).\n"+
              "2.\tThis is a Beta version and for user evaluation and feedback.");
      textArea.setText(message);
      // setText leaves the caret at the end of the text, which would scroll the view to the
      // bottom. Moving the caret to 0 makes the dialog open at the top.
      textArea.setCaretPosition(0);
      // A null parent centres the dialog on the screen rather than on the frame. The call blocks
      // until the dialog is closed.
      JOptionPane.showMessageDialog(null,helpPanel,"Help & Disclaimer",JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Opens a fixed address without reading the label. Failures are ignored, as for the other
     * link.
     */
    private void url_BHUVANLabelMouseClicked(java.awt.event.MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.bhuvan.nrsc.gov.in"));
        } catch (Exception e) {
        }
    }

    /**
     * Performs the same steps as formWindowClosing: it disposes the window, then asks each
     * registered worker to cancel.
     */
    private void WindowClosing(WindowEvent evt) {
        evt.getWindow().dispose();
        // An empty list means no run was started since the last clear, so there is nothing to
        // cancel.
        if(SwingWorkerArrayList.size()==0)
        {
            if (debug_flag)
                System.out.println("No Threads left to be closed");
            return;
        }

        boolean cancelStatus=false;

        try
        {
            for(int i=0;i<SwingWorkerArrayList.size();i++)
            {
                SwingWorker executedSwingWorker=SwingWorkerArrayList.get(i);
                // cancel(true) interrupts the worker thread if it is running, and returns false
                // for a worker that has already finished.
                cancelStatus=executedSwingWorker.cancel(true);
                if (debug_flag)
                    System.out.println("SwingWorker Name = "+executedSwingWorker.toString()+"\tCancel Status = "+cancelStatus);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs as the window's closing listener, before EXIT_ON_CLOSE ends the process. It disposes
     * the window, then asks every worker in the list to cancel. With no worker in the list it
     * returns at once.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        evt.getWindow().dispose();
        if(SwingWorkerArrayList.size()==0)
        {
            if (debug_flag)
                System.out.println("No Threads left to be closed");
            return;
        }

        boolean cancelStatus=false;

        try
        {
            for(int i=0;i<SwingWorkerArrayList.size();i++)
            {
                SwingWorker executedSwingWorker=SwingWorkerArrayList.get(i);
                // The interrupt only helps if the worker's background code reacts to interruption
                // or checks isCancelled. A worker that has already finished returns false here.
                cancelStatus=executedSwingWorker.cancel(true);
                if (debug_flag)
                    System.out.println("SwingWorker Name = "+executedSwingWorker.toString()+"\tCancel Status = "+cancelStatus);
            }
        }
        catch(Exception e)
        {
            // An exception while cancelling one worker ends the loop for the remaining workers,
            // but it does not stop the window from closing.
            e.printStackTrace();
        }
    }
    
    
        /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Looks for the Nimbus look-and-feel among the installed ones and applies the first
            // match. Each failure type is logged at SEVERE level and the default look-and-feel
            // stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(SWIR4L4JFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(SWIR4L4JFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(SWIR4L4JFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(SWIR4L4JFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event dispatch thread, as Swing requires for
                // component creation.
                new SWIR4L4JFrame().setVisible(true);
            }
        });
    }
}
